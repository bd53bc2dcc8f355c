/*
 * Edits the online-shop data of one stock item: its flags, comments and keywords, plus up to five
 * product photos. When the fragment is both started and visible, getEidosStuff reads the item's
 * row in the background. Its onPostExecute then loads the photos through getImages and fills the
 * widgets through set_item_view_values_hash. The item code kwdikos_eidous comes from the host
 * activity in onViewCreated and is used by every query, upload and delete. Photo slots share three
 * pieces of state: LastImageviewid records the slot picked in OpenPhotoMenu, bitmaps holds what
 * each slot shows, and PhotosComplete counts finished uploads.
 */
package zalnozo.primemobileerp;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

public class fragment_item_eshop extends Fragment {

  private NestedScrollView nested_scroll_view;
  private TextView txtperigrafi,txteshopkwdikos;
  private ImageView image_1,image_2,image_3,image_4,image_5;
  private CheckBox checkemfanisimo , checkprosfora , checkeukairia , checkneo , checkskroutz , checksugkrisi ;
  private EditText editgenikasxolia,editkeywords;
  private Button dimiourgiabtn;
  /**
   * Load gate: the query task starts only once the fragment is both started and visible and has
   * not loaded yet; getImages and onPostExecute set alreadyRun.
   */
  private boolean alreadyRun,isStarted,isVisible;
  /**
   * The no-argument Handler binds to the looper of the thread that constructs the fragment;
   * UploadEshopImage posts four of its five uploads through it.
   */
  private Handler myhandler=new Handler();
  private String kwdikos_eidous;
  private View masterView;

  /**
   * Column name to value for the item's single row, filled on the background thread by
   * getEidosStuff; it stays null when the query returns no row.
   */
  private HashMap<String, Object> itemValues;
  /**
   * Request code for the gallery chooser; onActivityResult handles only results carrying it.
   */
  private static final int SELECT_PICTURE = 114;
  private String selectedImagePath="";
  /**
   * Shared count of finished uploads for every slot, not per slot; reaching 5 triggers cleanup and
   * a reset to 0, and deletePhotoFile also resets it.
   */
  private int PhotosComplete=0;
  /**
   * View id of the image slot whose menu was opened last, or 0 when none is pending; it decides
   * which slot a gallery or clipboard picture goes to.
   */
  private int LastImageviewid=0;
  /**
   * Index 0 to 4 matches image_1 to image_5; a non-null entry makes a tap open the full-screen
   * view instead of the photo menu.
   */
  private Bitmap[] bitmaps=new Bitmap[5];

  /**
   * Receives the gallery pick and routes it to the slot stored in LastImageviewid, shows it, and
   * uploads it; results that are not RESULT_OK or not SELECT_PICTURE are ignored.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == SELECT_PICTURE) {
        Uri selectedImageUri = data.getData();
        Bitmap bitm=null;
        try {
          // If decoding fails, bitm stays null, but the upload below still runs and decodes the
          // same Uri again.
          bitm=MediaStore.Images.Media.getBitmap(getContext().getContentResolver(),selectedImageUri);
        } catch (IOException e) {
          e.printStackTrace();
        }

        // Maps the slot id to an array index and an upload number, so image_3 stores into
        // bitmaps[2] and uploads as number 3; with id 0 no case matches and nothing is stored or
        // uploaded.
        switch (LastImageviewid) {
          case R.id.image_1:
            bitmaps[0]=bitm;
            Glide.with(getActivity()).load(bitm).thumbnail(0.5f).into((ImageView) masterView.findViewById(R.id.image_1));
            UploadEshopImage(1,selectedImageUri);break;
          case R.id.image_2:
            bitmaps[1]=bitm;
            Glide.with(getActivity()).load(bitm).thumbnail(0.5f).into((ImageView) masterView.findViewById(R.id.image_2));
            UploadEshopImage(2,selectedImageUri);break;
          case R.id.image_3:
            bitmaps[2]=bitm;
            Glide.with(getActivity()).load(bitm).thumbnail(0.5f).into((ImageView) masterView.findViewById(R.id.image_3));
            UploadEshopImage(3,selectedImageUri);break;
          case R.id.image_4:
            bitmaps[3]=bitm;
            Glide.with(getActivity()).load(bitm).thumbnail(0.5f).into((ImageView) masterView.findViewById(R.id.image_4));
            UploadEshopImage(4,selectedImageUri);break;
          case R.id.image_5:
            bitmaps[4]=bitm;
            Glide.with(getActivity())
                    .load(bitm)
                    .thumbnail(0.5f)
                    .into((ImageView) masterView.findViewById(R.id.image_5));
            UploadEshopImage(5,selectedImageUri);break;

        }
        // Cleared so that a later result cannot land in a slot whose menu was opened earlier.
        LastImageviewid=0;


      }
    }
  }


  /**
   * Pads the picture onto a white square whose side is the longer edge, centred. For example,
   * 400x300 gives dim 400, and the source is drawn at (0, 50), leaving 50-pixel white bands above
   * and below.
   */
  private static Bitmap createSquaredBitmap(Bitmap srcBmp) {
    int dim = Math.max(srcBmp.getWidth(), srcBmp.getHeight());
    Bitmap dstBmp = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(dstBmp);
    canvas.drawColor(Color.WHITE);
    // Integer division, so an odd difference drops half a pixel: 400x301 is drawn at y = 49.
    canvas.drawBitmap(srcBmp, (dim - srcBmp.getWidth()) / 2, (dim - srcBmp.getHeight()) / 2, null);

    return dstBmp;
  }

  /**
   * Stretches to exactly newWidth x newHeight without keeping the aspect ratio. For example,
   * 400x200 to 100x100 gives scaleX 0.25 and scaleY 0.5, scaled about the top-left corner because
   * the pivot is (0, 0).
   */
  public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
    Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
    float scaleX = newWidth / (float) bitmapToScale.getWidth();
    float scaleY = newHeight / (float) bitmapToScale.getHeight();
    float pivotX = 0;
    float pivotY = 0;

    Matrix scaleMatrix = new Matrix();
    scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY);

    Canvas canvas = new Canvas(scaledBitmap);
    canvas.setMatrix(scaleMatrix);
    // FILTER_BITMAP_FLAG asks for filtered sampling, which smooths the result when it is scaled
    // down.
    canvas.drawBitmap(bitmapToScale, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

    return scaledBitmap;
  }

  // Uploads five versions of the photo; cleanup runs once all five have finished
  void UploadEshopImage(int number,Uri uri)
  {
    // Decodes the Uri again rather than using the caller's bitmap, squares it, and makes 200, 44
    // and 300 pixel copies. For number 2 it uploads the raw bitmap as "-2" to "eshop", and the
    // others as "-p2", "-s2", "-b2" and the squared full size as "-o2" to sharepath.
    try {
      Toast.makeText(getActivity(),"Ανέβασμα Φωτογραφιών..",Toast.LENGTH_SHORT).show();
      Bitmap bitmap = null;
      bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
      final Bitmap bitmaporiginalx = createSquaredBitmap(bitmap);
      // These createScaledBitmap calls work on the squared copy, so every resized version keeps
      // the picture's proportions inside white padding.
      final Bitmap bitresized200=Bitmap.createScaledBitmap(bitmaporiginalx, 200, 200, true);
      final Bitmap bitresized44=Bitmap.createScaledBitmap(bitmaporiginalx, 44, 44, true);
      final Bitmap bitresized300=Bitmap.createScaledBitmap(bitmaporiginalx, 300, 300, true);
      // Only this upload starts immediately; the other four are posted to myhandler with zero
      // delay, so they start after this method returns.
      new ProductsClass.UploadSMBPhoto("eshop",
              "-" + number , kwdikos_eidous, bitmap, new AsyncResponse() {
        @Override
        public void processFinish(Object output) {
          // Each of the five callbacks runs the same check, so whichever upload finishes fifth
          // does the cleanup.
          PhotosComplete++;
          if (PhotosComplete==5)
          {
            deletePhotoFile();
            Toast.makeText(getActivity(), "Upload complete", Toast.LENGTH_SHORT).show();
            PhotosComplete=0;
          }
        }
      }).execute();


      // The four posted runnables capture the final bitmaps and the number; the squared and
      // resized copies must therefore stay final.
      myhandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          new ProductsClass.UploadSMBPhoto(ProductsClass.sharepath,
                  "-p" + number , kwdikos_eidous, bitresized200, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
              PhotosComplete++;
              if (PhotosComplete==5)
              {
                deletePhotoFile();
                Toast.makeText(getActivity(), "Upload complete", Toast.LENGTH_SHORT).show();
                PhotosComplete=0;
              }
            }
          }).execute();
        }
      }, 0);



      myhandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          new ProductsClass.UploadSMBPhoto(ProductsClass.sharepath,
                  "-s" + number , kwdikos_eidous, bitresized44, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
              PhotosComplete++;
              if (PhotosComplete==5)
              {
                deletePhotoFile();
                Toast.makeText(getActivity(), "Upload complete", Toast.LENGTH_SHORT).show();
                PhotosComplete=0;
              }
            }
          }).execute();
        }
      }, 0);



      myhandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          new ProductsClass.UploadSMBPhoto(ProductsClass.sharepath,
                  "-b" + number , kwdikos_eidous, bitresized300, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
              PhotosComplete++;
              if (PhotosComplete==5)
              {
                deletePhotoFile();
                Toast.makeText(getActivity(), "Upload complete", Toast.LENGTH_SHORT).show();
                PhotosComplete=0;
              }
            }
          }).execute();
        }
      }, 0);
      myhandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          new ProductsClass.UploadSMBPhoto(ProductsClass.sharepath,
                  "-o" + number , kwdikos_eidous, bitmaporiginalx, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
              PhotosComplete++;
              if (PhotosComplete==5)
              {
                deletePhotoFile();
                // Only this callback has this message, so the toast text depends on which of the
                // five uploads happened to finish last.
                Toast.makeText(getActivity(), "Οι φωτογραφίες ανέβηκαν επιτυχώς!", Toast.LENGTH_SHORT).show();
                PhotosComplete=0;
              }
            }
          }).execute();
        }
      }, 0);




    }
    catch(Exception e)
    {
      // A failure while decoding or scaling stops the method before anything is uploaded or
      // posted; the toast is the only trace.
      e.toString();
      Toast.makeText(getActivity(), "Η φωτογραφία δεν ανέβηκε.", Toast.LENGTH_SHORT).show();
    }
  }



  /**
   * Removes the locally stored image folder for the item, resolved through set_eidos_image under
   * the app's files directory, and clears Glide's disk cache so later loads go back to the source.
   */
  public void deletePhotoFile()
  {
    try {
      GeneralUtils.deleteDirectoryRecursionJava6(new File(getActivity().getFilesDir() + "/images/" +
              GeneralUtils.set_eidos_image(kwdikos_eidous)));
      new GeneralUtils.clearGlideDiskCache(getActivity().getApplicationContext());
    }
    catch (Exception e)
    {
      e.toString();
    }
    finally {
      // Runs even if deletion throws, so the upload counter always restarts from 0 after cleanup.
      PhotosComplete=0;
    }
  }


  /**
   * Returns a fragment with no arguments; the item code is read later from the host activity.
   */
  public static fragment_item_eshop newInstance() {

    fragment_item_eshop fragment = new fragment_item_eshop();
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Kept in a field because the result handler, the photo menu and the value filler look views
    // up through it after creation.
    masterView=inflater.inflate(R.layout.fragment_item_eshop, container, false);
    return  masterView;
  }


  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    FindViews(v);
    // The host must be an ItemInfo, otherwise this cast throws. The code is read here, before
    // onStart, so the load gate there sees it.
    kwdikos_eidous = ((ItemInfo) getActivity()).get_kwdikoseidous();


  }


  /**
   * Called from onPostExecute on the main thread; it fetches the squared "o1" to "o5" versions
   * that UploadEshopImage stores with the "-o" suffix.
   */
  public void getImages(View v)
  {
    if (ProductsClass.accesstophotos) {
      for (int counter = 1; counter <= 5; counter++) {
        Bitmap bitm = ProductsClass.getImageBitmapSMBMainthread(GeneralUtils.set_eidos_image(kwdikos_eidous),
                       "o"+ counter);
        if (bitm != null ){
          bitmaps[counter-1]=bitm;
          // The slot view is found by building the resource name "image_" plus the counter; slots
          // whose fetch returned null keep their current drawable and array entry.
          Glide.with(getActivity()).load(bitm).thumbnail(0.5f).into((ImageView) v.findViewById(getResources().getIdentifier("image_"+counter, "id", getActivity().getPackageName())));
        }

      }
    }
    // Set even when accesstophotos is false, so no fetch is attempted and the gate still counts
    // the load as done.
    alreadyRun=true;
  }


  /**
   * Shows the bitmap in a full-screen dialog; a tap anywhere on the dialog's relativelayout
   * dismisses it.
   */
  public void openPhotoDialog(Bitmap bitm)
  {
    AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
    View viewDialog=getLayoutInflater().inflate(R.layout.dialog_image_fullscreen,null);
    ImageView imageview=viewDialog.findViewById(R.id.imageview);
    builder.setView(viewDialog);
        Glide.with(imageview).load(bitm).into(imageview) ;
   final AlertDialog dialogopen=builder.create();
    dialogopen.show();
    RelativeLayout rellayout=viewDialog.findViewById(R.id.relativelayout);
    // The listener is attached after show(); dialogopen is final so that the click handler can
    // reach it.
    rellayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialogopen.dismiss();
      }
    });



  }




  /**
   * A null or empty map leaves every widget as it was; the Boolean casts need the driver to return
   * Boolean for the flag columns, and null columns become unchecked.
   */
  public void set_item_view_values_hash( HashMap<String, Object> itemValues) {
    if (itemValues != null && !itemValues.isEmpty())
    {

      txtperigrafi.setText((String) itemValues.get("apperigrafi"));
      // The code field shows the fragment's own item code rather than a value from the query.
      txteshopkwdikos.setText(kwdikos_eidous);
      checkemfanisimo.setChecked(itemValues.get("asemfanisimo") == null ? false : (Boolean) itemValues.get("asemfanisimo"));
      checkprosfora.setChecked(itemValues.get("asprosfora") == null ? false : (Boolean) itemValues.get("asprosfora"));
      checkeukairia.setChecked(itemValues.get("aseukeria") == null ? false : (Boolean) itemValues.get("aseukeria"));
      checkneo.setChecked(itemValues.get("asfresko") == null ? false : (Boolean) itemValues.get("asfresko"));
      checkskroutz.setChecked(itemValues.get("asskroutzvisible") == null ? false : (Boolean) itemValues.get("asskroutzvisible"));
      // asgsxolia must come from the driver as a Clob for this cast; it is null for an item with no
      // eshop row.
      editgenikasxolia.setText(itemValues.get("asgsxolia") == null ? "" : GeneralUtils.clobToString((Clob) itemValues.get("asgsxolia")));
      // String.valueOf turns whatever object the driver returns into text; null becomes an empty
      // field.
      editkeywords.setText(itemValues.get("askeywords") == null ? "" : String.valueOf( itemValues.get("askeywords")));
      masterView.findViewById(R.id.cardtop).requestFocus();
    }
  }

  /**
   * Collects the widget values into a column-keyed map and saves them in the background through
   * AlterOrCreateNewProduct.
   */
  public void enimerwsiEshop()
  {
     HashMap<String,Object> aposhop =new HashMap<>();
    // The five flags are always sent, checked or not.
    aposhop.put("asemfanisimo",checkemfanisimo.isChecked());
    aposhop.put("asprosfora",checkprosfora.isChecked());
    aposhop.put("aseukeria",checkeukairia.isChecked());
    aposhop.put("asfresko",checkneo.isChecked());
    aposhop.put("asskroutzvisible",checkskroutz.isChecked());
    // Comments and keywords are added only when non-blank after trimming, so blank fields are left
    // out of the map rather than sent as empty text.
    if (!TextUtils.isEmpty(editgenikasxolia.getText().toString().trim()))
    {
      aposhop.put("asgsxolia",editgenikasxolia.getText().toString().trim());

    }
    if (!TextUtils.isEmpty(editkeywords.getText().toString().trim()))
    {
      aposhop.put("askeywords",editkeywords.getText().toString().trim());

    }
    boolean updateproduct=getActivity().getIntent().getBooleanExtra("isNewItem",false);
    // The negation of the isNewItem extra: an existing item (extra false or absent) gives true and
    // the update toast, and a new item gives false and the create toast.
    final boolean ShouldUpdateProductOnly= updateproduct ==true ? false : true ;
    // Only the update flag, the item code and aposhop carry values here; the other arguments are
    // empty strings or null.
    new ProductsClass.AlterOrCreateNewProduct(new AsyncResponse() {
      @Override
      public void processFinish(Object output) {
        String kwdikoseidoys=(String)output;
        // A null result shows nothing, so a failed save is silent here.
        if (kwdikoseidoys!=null)
        {
          if (ShouldUpdateProductOnly)
          {
            Toast.makeText(getActivity(), "H Κατηγορία eshop του είδους με κωδικό " + kwdikoseidoys + " ενημερώθηκε επιτυχώς!", Toast.LENGTH_SHORT).show();

          }
          else
            {
              Toast.makeText(getActivity(), "H Κατηγορία eshop του είδους με κωδικό " + kwdikoseidoys + " δημιουργήθηκε επιτυχώς!", Toast.LENGTH_SHORT).show();

            }
        }
      }
    }, ShouldUpdateProductOnly, kwdikos_eidous, "", null, null, aposhop, null, null, null, "").execute();
  }

  /**
   * Binds every widget field and listener; it must run before set_item_view_values_hash or
   * enimerwsiEshop, which use these fields.
   */
  public void FindViews(View v)
  {
nested_scroll_view=v.findViewById(R.id.nested_scroll_view);
    txtperigrafi=v.findViewById(R.id.txtperigrafi);
    txteshopkwdikos=v.findViewById(R.id.txteshopkwdikos);
dimiourgiabtn=v.findViewById(R.id.dimiourgiabtn);
// The create button saves the current widget state as it is; it does not reload first.
dimiourgiabtn.setOnClickListener(new View.OnClickListener() {
  @Override
  public void onClick(View v) {
    enimerwsiEshop();
  }
});

    image_1=v.findViewById(R.id.image_1);
    image_2=v.findViewById(R.id.image_2);
    image_3=v.findViewById(R.id.image_3);
    image_4=v.findViewById(R.id.image_4);
    image_5=v.findViewById(R.id.image_5);

    // A tap views a filled slot and opens the menu for an empty one; the long press further down
    // always opens the menu, so a filled slot can still be replaced or deleted.
    image_1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (bitmaps[0]!=null)
        {
          openPhotoDialog(bitmaps[0]);
        }
        else
          {
            OpenPhotoMenu(image_1);
          }
      }
    });

    image_1.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        OpenPhotoMenu(image_1);
        return false;
      }
    });

    image_2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (bitmaps[1]!=null)
        {
          openPhotoDialog(bitmaps[1]);
        }
        else
        {
          OpenPhotoMenu(image_2);
        }
      }
    });

    image_3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (bitmaps[2]!=null)
        {
          openPhotoDialog(bitmaps[2]);
        }
        else
        {
          OpenPhotoMenu(image_3);
        }
      }
    });

    image_4.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (bitmaps[3]!=null)
        {
          openPhotoDialog(bitmaps[3]);
        }
        else
        {
          OpenPhotoMenu(image_4);
        }
      }
    });

    image_5.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (bitmaps[4]!=null)
        {
          openPhotoDialog(bitmaps[4]);
        }
        else
        {
          OpenPhotoMenu(image_5);
        }
      }
    });

    image_2.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        OpenPhotoMenu(image_2);
        return false;
      }
    });
    image_3.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        OpenPhotoMenu(image_3);
        return false;
      }
    });
    image_4.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        OpenPhotoMenu(image_4);
        return false;
      }
    });
    image_5.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        OpenPhotoMenu(image_5);
        return false;
      }
    });



    checkemfanisimo=v.findViewById(R.id.checkemfanisimo);
    checkprosfora=v.findViewById(R.id.checkprosfora);
    checkeukairia=v.findViewById(R.id.checkeukairia);
    checkneo=v.findViewById(R.id.checkneo);
    checkskroutz=v.findViewById(R.id.checkskroutz);
    checksugkrisi=v.findViewById(R.id.checksugkrisi);

    editgenikasxolia=v.findViewById(R.id.editgenikasxolia);
    editkeywords=v.findViewById(R.id.editkeywords);

  }


  public void OpenPhotoMenu(View v)
  {
    // Recorded before the menu shows, because the delete and clipboard actions and the later
    // gallery result all read the slot from this field.
    LastImageviewid=v.getId();
    final PopupMenu popup = new PopupMenu(getActivity(), v);
    MenuInflater inflater = popup.getMenuInflater();
    inflater.inflate(R.menu.menu_photo_actions,popup.getMenu());
    popup.show();

    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                                     {
                                       public boolean onMenuItemClick(MenuItem item)
                                       {
                                         switch (item.getItemId())
                                         {

                                           case R.id.item_delete_photo:
                                             int photoselected=0;
                                             try {
                                               // If the slot's drawable is not a BitmapDrawable,
                                               // this cast throws and the catch shows the same
                                               // toast as a null bitmap.
                                               Bitmap checknull=((BitmapDrawable)((ImageView) masterView.findViewById(LastImageviewid)).getDrawable()).getBitmap();
                                               if (checknull!=null)
                                               {
                                                 // This clears the local image folder and Glide cache
                                                 // for the whole item, not just this slot, before the
                                                 // remote delete.
                                                 deletePhotoFile();
                                                 switch (LastImageviewid) {
                                                   case R.id.image_1:photoselected=1;break;
                                                   case R.id.image_2:photoselected=2;break;
                                                   case R.id.image_3:photoselected=3;break;
                                                   case R.id.image_4:photoselected=4;break;
                                                   case R.id.image_5:photoselected=5;break;
                                                 }
                                                 // Clearing the entry makes the next tap on this slot
                                                 // open the menu instead of the viewer.
                                                 bitmaps[photoselected-1]=null;
                                                 // Captured because LastImageviewid may change before
                                                 // the asynchronous delete reports back, and the
                                                 // placeholder must go to the slot that was deleted.
                                                 final int deletedviewid=LastImageviewid;
                                                 new ProductsClass.deleteSMBEidosPhotoSpecific(ProductsClass.sharepath,
                                                                    kwdikos_eidous, photoselected, new AsyncResponse() {
                                                   @Override
                                                   public void processFinish(Object output) {
                                                     // The placeholder is set only in the completion
                                                     // callback, so until the remote delete reports back
                                                     // the slot still shows the old picture.
                                                     Glide.with(getActivity())
                                                             .load(R.drawable.ic_grey_add_plus)
                                                             .into((ImageView) masterView.findViewById(deletedviewid));
                                                   }
                                                 }).execute();


                                               }
                                               else
                                               {
                                                 Toast.makeText(getActivity(), "Το είδος δεν έχει φωτογραφία.", Toast.LENGTH_SHORT).show();

                                               }

                                             }
                                             catch(Exception e)
                                             {
                                               Toast.makeText(getActivity(), "Το είδος δεν έχει φωτογραφία.", Toast.LENGTH_SHORT).show();

                                             }

                                             break;


                                           case R.id.item_clipboard:
                                             ClipboardManager clipboard1 = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                             ContentResolver resolver1= getActivity().getContentResolver();
                                             ClipData clipdata=clipboard1.getPrimaryClip();
                                             if (clipdata!=null) {
                                               // Only the first clip item is read; a clip with no
                                               // Uri, or one whose Uri the resolver gives no MIME
                                               // type for, is ignored without a message.
                                               Uri imageuri = clipdata.getItemAt(0).getUri();
                                               String type = imageuri == null ? null : resolver1.getType(imageuri);
                                               if (type != null) {
                                                 try {
                                                   int photochossen = 0;
                                                   // Same slot-to-number mapping as the delete case;
                                                   // here the picture is stored, shown and uploaded at
                                                   // once, without the gallery round trip.
                                                   switch (LastImageviewid) {
                                                     case R.id.image_1:
                                                       photochossen = 1;
                                                       break;
                                                     case R.id.image_2:
                                                       photochossen = 2;
                                                       break;
                                                     case R.id.image_3:
                                                       photochossen = 3;
                                                       break;
                                                     case R.id.image_4:
                                                       photochossen = 4;
                                                       break;
                                                     case R.id.image_5:
                                                       photochossen = 5;
                                                       break;
                                                   }


                                                   Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageuri);
                                                   bitmaps[photochossen - 1] = bitmap;
                                                   Glide.with(getActivity()).load(bitmap).thumbnail(0.5f).into((ImageView) masterView.findViewById(LastImageviewid));

                                                   UploadEshopImage(photochossen, imageuri);
                                                 } catch (Exception e) {
                                                   e.printStackTrace();
                                                 }
                                               }
                                             }


                                             break;
                                           case R.id.item_gallery:
                                             Intent i = new Intent();
                                             i.setType("image/*");
                                             i.setAction(Intent.ACTION_GET_CONTENT);
                                             // The pick comes back through onActivityResult with
                                             // SELECT_PICTURE, and LastImageviewid still names the
                                             // slot.
                                             startActivityForResult(Intent.createChooser(i, "Επιλέξτε εφαρμογή"), SELECT_PICTURE);


                                             break;

                                         }
                                           return false;
                                       }
                                     }
    );
  }

  /**
   * Paired with setUserVisibleHint: the load starts from whichever of the two calls completes the
   * condition second. For example, visibility set before start gives nothing there, and onStart
   * then runs the task.
   */
  @Override
  public void onStart() {
    super.onStart();
    isStarted = true;
    if (isVisible && isStarted && !alreadyRun && kwdikos_eidous != null)
      new getEidosStuff().execute();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    isVisible = isVisibleToUser;
    // The null check matters because the hint can arrive before onViewCreated has read the item
    // code.
    if (isStarted && isVisible && !alreadyRun && kwdikos_eidous != null )
      new getEidosStuff().execute();
  }


  /**
   * Reads the item's shop row off the main thread into itemValues, then fills the screen in
   * onPostExecute.
   */
  public class getEidosStuff extends AsyncTask<String, Void, String> {
    /**
     * Null unless an exception occurs; a non-null value is shown as a toast after the task.
     */
    private String result;
    private Connection conn;
    private ResultSet set;
    private String query="";
    StringBuilder stquery;
    long time;
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      time=System.nanoTime();
    }

    @Override
    protected String doInBackground(String... params) {
      try {
        // The right join keeps one row for any code that exists in apoeidh even without a shop
        // row, with the aposhop columns then null; top 1 caps the result at one row.
        stquery = new StringBuilder("select top 1 asemfanisimo,asprosfora,aseukeria,asfresko,asskroutzvisible,asgsxolia " +
                ",askeywords,apperigrafi from aposhop right join apoeidh on aposhop.askodikos=apoeidh.apkodikos where apkodikos=?");
        query = stquery.toString();
        conn = ConnectionsClass.startConnection();
        PreparedStatement statement = conn.prepareStatement(query);
        statement.setString(1, kwdikos_eidous);
        set = statement.executeQuery();
        ResultSetMetaData metaData = set.getMetaData();
        // With no row, itemValues keeps its earlier value, null on the first load, and the widgets
        // are left untouched.
        if (set.next()) {
          itemValues = new HashMap<String, Object>(metaData.getColumnCount());
          for (int counter = 1; counter <= metaData.getColumnCount(); ++counter)
            itemValues.put(metaData.getColumnName(counter), set.getObject(counter));
        }
      } catch (Exception e) {
        // Only the exception text survives; onPostExecute still runs its steps with whatever
        // itemValues holds.
        result = e.toString();
      } finally {
        try {

          // The result set and connection are closed whether or not the query succeeded.
          if (set != null) set.close();
          if (conn != null) conn.close();

        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
      return result;
    }

    @Override
    protected void onPostExecute(String qtyproducts) {
      super.onPostExecute(qtyproducts);
      if (qtyproducts != null)
        Toast.makeText(getActivity(), qtyproducts, Toast.LENGTH_SHORT).show();
      alreadyRun=true;
      // getImages runs its photo fetches here on the main thread, so the fields are filled only
      // after all five have returned.
      getImages(masterView);


      set_item_view_values_hash(itemValues);
      nested_scroll_view.scrollTo(0,0);

    }
  }


}
