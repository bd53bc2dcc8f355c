/*
 * Lists Dromologio records, each carrying a delivery time, for a from/to date range and a
 * transport-means filter, and lets the user act on each row. startThread runs the query on a
 * worker thread and posts the result to the adapter. The same query runs again when either date or
 * the spinner changes. A delayed long press opens a popup (client card, call, map). A confirmed
 * drag reorders a row and may reschedule it, a right swipe reports delivery, and a left swipe
 * opens a failed-delivery dialog. Server calls run off the main thread and every view change goes
 * back through handler, while HoldingEvent and isdragevent keep the touch callback, the long-click
 * handler and the drag dialog in step.
 */
package zalnozo.primemobileerp.dromologia;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zalnozo.primemobileerp.Actions;
import zalnozo.primemobileerp.AsyncResponse;
import zalnozo.primemobileerp.ClientInfo;
import zalnozo.primemobileerp.DatePickerFragment;
import zalnozo.primemobileerp.DromologioIntentService;
import zalnozo.primemobileerp.DynamicWidthSpinner;
import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.RecyclerViewActionsInterface;
import zalnozo.primemobileerp.WaitDialog;

public class DromologiaActivity extends AppCompatActivity {

    private TextView ewstxt,apotxt,txtplithosdromologiwn,txtdateapo,txtdatews;
    private PopupMenu contextmenu;
    private Handler handler;
    private DromologiaAdapter adapter;
    private WaitDialog waitDialog;
    private boolean HoldingEvent = false;
    private DynamicWidthSpinner spinnerMesaDiakinisis;
    private ImageView spinnericon;
    private LocationManager locationManager;
    private Location myLocation;
    private Calendar dummyCaldenar;
    /**
     * Retry date for the failed-delivery dialog as "d/M/yyyy", optionally followed by " HH:mm"
     * once a time is picked. It is null when no retry date was chosen, is reset each time that
     * dialog opens, and is sent as the last argument of UpdateDromologio.
     */
    private String dialogDateStr;
    private ImageView ic_calc_distance;


    /**
     * A long press on Back starts Actions with NEW_TASK and CLEAR_TASK, so this activity and the
     * rest of the back stack are dropped and Actions becomes the only screen. Other keys fall
     * through to the default handling.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(DromologiaActivity.this, Actions.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * The list first handed to the adapter. startThread reassigns it to each non-null query
     * result, while the row actions below read and change rows through adapter.getList().
     */
    private List<Dromologio> dromologia;

    private RecyclerView dromologiarecyclerview;

    /**
     * pos is an adapter position from the long-click callback. The row is read at once, so the
     * menu actions keep working on that Dromologio even if the list is reloaded or reordered while
     * the popup is open.
     */
    public void OpenMenu(View v,int pos)
    {
        final Dromologio dromologio = adapter.getItem(pos);

        contextmenu = new PopupMenu(this,v);
        MenuInflater inflater = contextmenu.getMenuInflater();
        inflater.inflate(R.menu.menu_dromologia,contextmenu.getMenu());
        // show() comes before the click listener is attached, but both run on the main thread, so
        // no click can arrive before the listener is in place.
        contextmenu.show();
        contextmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.kartelapelati:
                        startActivity(new Intent(DromologiaActivity.this, ClientInfo.class).putExtra("EEAA",dromologio.getEEAA()));
                        break;
                    case R.id.call:
                        showPhonesDialog(dromologio);
                        break;
                    case R.id.maps:

                        // Without fine-location permission the request is made and nothing else
                        // happens. onRequestPermissionsResult only shows a toast, so the user has
                        // to pick the map entry again after granting.
                        if (ContextCompat.checkSelfPermission(DromologiaActivity.this,
                                android.Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED)
                        {
                            ActivityCompat.requestPermissions(
                                    DromologiaActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    MY_PERMISSIONS_REQUEST_LOCATION);
                        }
                        else
                        {
                            // Geocoder.getFromLocationName is a blocking lookup, so it runs on a
                            // worker thread and the map intent is started back on the main thread
                            // through handler.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                            Geocoder geoCoder = new Geocoder(DromologiaActivity.this);
                            try {
                                // Up to two matches are requested and only the first is used. An
                                // empty result makes get(0) throw, which lands in the catch below
                                // and shows the exception text as a toast on the main thread.
                                List<Address> addresses = geoCoder.getFromLocationName(dromologio.getActualShipAddress(), 2);
                                Address location = addresses.get(0);
                                if (location != null) {
                                    final Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("geo:"+location.getLatitude()+","+location.getLongitude()+"?q=" + location.getLatitude() + "," + location.getLongitude()));
                                    intent.setPackage("com.google.android.apps.maps");
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(intent);
                                        }
                                    });
                                }
                            } catch (final Exception e) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DromologiaActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                                }
                            }).start();
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Builds a picker from the record's ETHL1 and EKINHTO numbers, skipping null or empty ones and
     * trimming the rest. It holds zero, one or two entries; a chosen entry goes to
     * check_and_call_phone, which does the length check.
     */
    public void showPhonesDialog(Dromologio dromologio)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Τηλεφωνική κλήση");
        builder.setIcon(R.drawable.phone);
        List<String> temp = new ArrayList<>();

        if (dromologio.getETHL1() != null && !dromologio.getETHL1().isEmpty())
        {
            temp.add(dromologio.getETHL1().trim());
        }

        if (dromologio.getEKINHTO() != null && !dromologio.getEKINHTO().isEmpty())
        {
            temp.add(dromologio.getEKINHTO().trim());
        }

        // The same array backs the dialog items and the lookup in onClick, so which always indexes
        // the number that was shown.
        final String[] tilefwna = temp.toArray(new String[temp.size()]);

        builder.setItems(tilefwna, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    check_and_call_phone(tilefwna[which]);
            }
        });
        builder.show();
    }

    /**
     * Shows a holo-light time picker and hands the chosen time to myresponse as an "HH:mm" string.
     * The only caller in this activity is the retry-date flow.
     */
    public void OpenTimePicker(final AsyncResponse myresponse)
    {
        Locale greekLocale = new Locale("el");
        // Locale.setDefault changes the default locale for the whole process, not just this
        // dialog.
        Locale.setDefault(greekLocale);
        TimePickerDialog tpd = new TimePickerDialog(DromologiaActivity.this,
                TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Both fields are zero-padded, e.g. hour 9 and minute 5 give "09:05".
                String time = String.format("%02d:%02d", hourOfDay, minute);
                myresponse.processFinish(time);
            }
        },0,0,false);
        tpd.show();
    }

    private boolean sorted;

    /**
     * Rows can be dragged vertically and swiped either way. Left opens the failed-delivery dialog
     * and right asks to confirm delivery. A drag never moves the list itself: onMove records
     * positions, and clearView asks for confirmation before moveItem runs.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        private boolean isswipeevent = false;
        private boolean isdragevent = false;
        // One-element arrays holding the dragged row's position and the last target position,
        // written in onMove and read later by the confirmation dialog's listener.
        final int[] oldPos = new int[1];
        final int[] newPos = new int[1];

        @Override
        public float getSwipeVelocityThreshold(float defaultValue) {
            return super.getSwipeVelocityThreshold(defaultValue);
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            new RecyclerViewSwipeDecorator.Builder(DromologiaActivity.this,c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                    .addSwipeLeftBackgroundColor(getResources().getColor(R.color.orange_300))
                    .addSwipeRightBackgroundColor(getResources().getColor(R.color.green_300))
                    .addSwipeLeftActionIcon(R.drawable.ic_baseline_bin_24)
                    .addSwipeRightActionIcon(R.drawable.ic_tab_check)
                    .create()
                    .decorate();
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // HoldingEvent stays true from the first drag step until 1500 ms after the
                // confirmation dialog is answered or cancelled. The long-click handler waits 500 ms
                // and checks this flag, so a long press that turns into a drag does not also pop
                // the context menu.
                HoldingEvent = true;
                isswipeevent = false;
                isdragevent = true;

                try {
                    if (contextmenu != null)
                        contextmenu.dismiss();
                } catch (Exception ex) {
                }
                // Because onMove returns false the adapter never moves during the drag, so
                // viewHolder keeps its original position. oldPos therefore stays the dragged row
                // while newPos follows the latest row hovered over; dropping back on the start
                // gives equal values, and moveItem then does nothing.
                oldPos[0] = viewHolder.getAdapterPosition();
                newPos[0] = target.getAdapterPosition();
                return false;
        }

        // Rejects a delivery time earlier than now with a toast and returns false. A time equal to
        // or after now passes.
        public  boolean validateTime(Date date)
        {
            Date present = new Date();
            if (date.compareTo(present) < 0)
            {
                Toast.makeText(DromologiaActivity.this, "Το δρομολόγιο δεν μπορεί να αλλαχτεί καθώς η ώρα παράδοσης είναι πριν την " +
                        "τρέχουσα.", Toast.LENGTH_SHORT).show();
                return  false;
            }
            else
                return  true;
        }


        // Sends the new delivery time for idmast to the server on a worker thread without waiting
        // for or checking the result; the caller has already changed the local row.
        public void UpdateDromologioTime(final int idmast,final Date inputDate)
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GlobalFunctions.UpdateDromologioTimeTobeDelivered(idmast,ProductsClass.username,
                            GeneralUtils._greekDateFormatterWithTime(inputDate));
                }
            }).start();

        }


        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // clearView also runs after swipes and plain releases. Only a drag (isdragevent, set
            // in onMove and cleared in onSwiped) asks for confirmation. The flag is reset when
            // the dialog is answered or cancelled.
            if (isdragevent) {
                AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(DromologiaActivity.this);
                confirmationDialog.setTitle("Αλλαγή ώρας Δρομολογίου");
                confirmationDialog.setMessage("θέλετε να μεταφέρετε το Δρομολόγιο σας;");
                confirmationDialog.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // These are the positions left by the last onMove call of this drag.
                        int fromPosition = oldPos[0];
                        int toPosition = newPos[0];
                        moveItem(fromPosition, toPosition);
                        isdragevent = false;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HoldingEvent = false;
                            }
                        }, 1500);
                    }
                });
                confirmationDialog.setNegativeButton("Οχι", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isdragevent = false;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HoldingEvent = false;
                            }
                        }, 1500);
                    }
                });
                confirmationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isdragevent = false;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HoldingEvent = false;
                            }
                        }, 1500);
                    }
                });

                AlertDialog alertDialog = confirmationDialog.create();
                alertDialog.show();
            }
        }

        // Moving up gives the dragged row a delivery time 20 minutes before the row it lands on,
        // sends that to the server and reorders only if the time is not in the past. Moving down
        // only reorders locally, with no time change or server call. Example: [A,B,C,D,E,F], drag
        // 5 to 2 gives remove F to get [A,B,C,D,E], then insert at 2 to get [A,B,F,C,D,E]. Drag 1
        // to 3 on [A,B,C,D] gives [A,C,D,B].
        private void moveItem(int oldPos, int newPos) {
            // Get info about the item to be moved
            Dromologio draggedImage = adapter.getItem(oldPos);
            Dromologio toReplace = adapter.getItem(newPos);

            // Example: if the row at newPos is due at 14:00, the dragged row becomes due at 13:40.
            // If 13:40 is already past, validateTime shows a toast and the list stays as it was.
            if (oldPos > newPos) {
                // Moving up: deliver 20 minutes before the item it replaces
                Calendar cal = Calendar.getInstance();
                cal.setTime(toReplace.getDr_TimeToBeDelivered());
                cal.add(Calendar.MINUTE, -20);
                Date newDriverDelivery = cal.getTime();
                if (validateTime(newDriverDelivery)) {
                    draggedImage.setDr_TimeToBeDelivered(newDriverDelivery);

                    // The local time and order change regardless of whether the server update
                    // succeeds.
                    UpdateDromologioTime(draggedImage.getKMID(),newDriverDelivery);

                    // Delete the item
                    adapter.getList().remove(oldPos);

                    // ...And insert the moved item in its new position
                    adapter.getList().add(newPos, draggedImage);
                    // Signal to the adapter that the dataset changed
                    adapter.notifyDataSetChanged();
                }

            } else if (oldPos < newPos) {
                // Delete the item
                adapter.getList().remove(oldPos);

                // ...And insert the moved item in its new position
                adapter.getList().add(newPos, draggedImage);
                // Signal to the adapter that the dataset changed
                adapter.notifyDataSetChanged();
            }
        }

        // The row is read before any dialog opens, so the delivered call and its removal target
        // this Dromologio even if positions change meanwhile. Setting isdragevent false here stops
        // the clearView that follows a swipe from asking about a move.
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            isswipeevent = true;
            isdragevent = false;
            final int position = viewHolder.getAdapterPosition();
            final Dromologio selectedDromologio = adapter.getItem(position);
            switch(direction)
            {
                // OpenSlideMenuOptions ends with notifyDataSetChanged, which redraws the row that
                // was swiped out of view.
                case ItemTouchHelper.LEFT:
                    OpenSlideMenuOptions(position);
                    break;
                case ItemTouchHelper.RIGHT:
                    // Redraws the swiped-away row before the dialog, so "No" leaves the list
                    // looking as before.
                    adapter.notifyDataSetChanged();
                    AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(DromologiaActivity.this);
                    confirmationDialog.setTitle("Παράδοση Δρομολογίου");
                    confirmationDialog.setMessage("Έχετε παραδώσει με επιτυχία το δρομολόγιο στον πελάτη;");
                    confirmationDialog.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delivered flag and current time go to the server off the main
                            // thread. The row is removed on the UI thread only if the call returns
                            // true. It is removed by identity, so a reload or reorder while the
                            // call is pending does not remove a different row.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean results = GlobalFunctions.UpdateDromologio(selectedDromologio.getKMID(),
                                            ProductsClass.username,selectedDromologio.getKMMESO(),true,"Παραδόθηκε",
                                    GeneralUtils._greekDateFormatterWithTime(new Date(System.currentTimeMillis())),null);
                                    if (results) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.getList().remove(selectedDromologio);
                                                adapter.notifyDataSetChanged();
                                                txtplithosdromologiwn.setText("Σύνολο Δρομολογίων : "+adapter.getList().size());
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    });
                    confirmationDialog.setNegativeButton("Οχι", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    AlertDialog alertDialog = confirmationDialog.create();
                    alertDialog.show();
                    break;
            }
            // Runs as soon as the dialog is shown, so it shows the count before any removal. The
            // success callback rewrites the label after removing the row.
            txtplithosdromologiwn.setText("Σύνολο δρομολογίων : "+adapter.getItemCount());

        }

        // A fling has to exceed 2500 pixels per second to count as a swipe without crossing the
        // distance threshold.
        public float getSwipeEscapeVelocity(float defaultValue) {return 2500.0f;}

        // A swipe counts only after the row has moved half its width.
        @Override
        public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {return 0.5f;}


    };

    /**
     * Request code used in OpenMenu's permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 88;


    /**
     * Only reports the outcome in a toast. A grant does not resume the map action that asked for
     * it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Τα δικαιώματα θέσης ενεργοποιήθηκαν.", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(this, "Απουσία Δικαιωμάτων θέσης", Toast.LENGTH_SHORT).show();
            }
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView for the views to be
        // inflated with it.
        int theme = GlobalFunctions.getBLINKactivated() ? R.style.AppThemeBLINK : R.style.AppTheme;
        this.setTheme(theme);
        super.onCreate(savedInstanceState);
        try {
            // Any exception from the orientation lock is ignored, so setup continues.
            if (GlobalFunctions.portraitSwitchLock) {
                 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        }
        catch (Exception ex)
        {

        }
        setContentView(R.layout.activity_dromologia);
        handler = new Handler();
        // FindViews must run before startThread, because the first query reads the date texts and
        // the spinner that it sets up.
        FindViews();
        // The "Όλα" entry maps to a null filter; any other entry is passed as the transport-means
        // string.
        startThread(txtdateapo.getText().toString(),txtdatews.getText().toString(),(spinnerMesaDiakinisis.getSelectedItem().equals("Όλα") ? null :
                (String)spinnerMesaDiakinisis.getSelectedItem()));
    }

    /**
     * DatePicker months are zero-based, hence month+1. Day 5 of month index 2 gives "5/3/" plus
     * the year, without zero-padding, unlike the "dd/MM/yyyy" text setupcalendar writes. Either
     * date change reloads the list with the current spinner filter.
     */
    DatePickerDialog.OnDateSetListener ondateapo = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            txtdateapo.setText(dayOfMonth+"/"+(month+1)+"/"+year);
            startThread(txtdateapo.getText().toString(),txtdatews.getText().toString(),(spinnerMesaDiakinisis.getSelectedItem().equals("Όλα") ? null : (String)spinnerMesaDiakinisis.getSelectedItem()));
        }
    };
    DatePickerDialog.OnDateSetListener ondateews = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            txtdatews.setText(dayOfMonth+"/"+(month+1)+"/"+year);
            startThread(txtdateapo.getText().toString(),txtdatews.getText().toString(),(spinnerMesaDiakinisis.getSelectedItem().equals("Όλα") ? null : (String)spinnerMesaDiakinisis.getSelectedItem()));
        }
    };

    /**
     * Retry-date callback used from the failed-delivery dialog. The date is stored at once, and
     * the time is appended only when the time picker is confirmed; dismissing that picker leaves
     * just the date.
     */
    DatePickerDialog.OnDateSetListener dialogDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            dialogDateStr = dayOfMonth+"/"+(month+1)+"/"+year;
            OpenTimePicker(new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    dialogDateStr += " "+(String)output;
                }
            });
        }
    };

    public void CalculateDistances()
    {
       Toast.makeText(this, " [Δοκιμαστική Λειτουργία] Γίνεται ανακατάταξη αποστάσεων δρομολογίων με βάση την " +
               "θέση σας. Θα διαρκέσει περίπου 1 λεπτο.", Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the failed-delivery dialog for the swiped row. Submit sends a non-delivered update
     * with a preset or free-text comment and the optional retry date, and removes the row only if
     * the server call returns true.
     */
    public void OpenSlideMenuOptions(final int position)
    {
        // Clears any retry date from an earlier dialog so it is not sent with this one.
        dialogDateStr = null;

        android.app.AlertDialog.Builder mydialog = new android.app.AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_dromologia_actions,null,false);
        mydialog.setView(v);
        final android.app.AlertDialog dialog = mydialog.create();
        // The dialog is shown before the views are wired, but the listeners below attach to the
        // inflated layout, which is already part of it.
        dialog.show();
        final CheckBox checkkleisto = v.findViewById(R.id.checkkleisto);
        final CheckBox checkarnisi = v.findViewById(R.id.checkarnisi);
        final CheckBox checkallo = v.findViewById(R.id.checkallo);
        final Dromologio selectedDromologio = adapter.getItem(position);
        final EditText editsxolia = v.findViewById(R.id.editsxolia);
        TextView txtprospatheiaxana = v.findViewById(R.id.txtprospatheiaxana);

        txtprospatheiaxana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(3);
            }
        });

        Button btn_akuro = v.findViewById(R.id.btn_akuro);

        btn_akuro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dialog.dismiss();
            }
        });

        final Button btn_upovoli = v.findViewById(R.id.btn_upovoli);

        btn_upovoli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String sxolia;



                // The preset boxes take precedence over the free text: closed store first, then
                // refusal, and only otherwise the trimmed text box.
                if (checkkleisto.isChecked())
                {
                    sxolia = "Κλειστό κατάστημα";
                }
                else if (checkarnisi.isChecked())
                {
                    sxolia = "Άρνηση Παραλαβής";
                }
                else
                    sxolia = editsxolia.getText().toString().trim();

                // Only the free-text path can be empty here, e.g. the "other" box checked with a
                // blank or all-space text box.
                if (sxolia.isEmpty())
                {
                    Toast.makeText(DromologiaActivity.this,"Δεν επιτρέπονται κενά σχόλια",Toast.LENGTH_SHORT).show();
                    return;
                }


                // On failure nothing is posted, so the dialog stays open and the row stays in the
                // list.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean results = GlobalFunctions.UpdateDromologio(selectedDromologio.getKMID(),ProductsClass.username,
                                selectedDromologio.getKMMESO(),false,sxolia,null,dialogDateStr);
                        if (results) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.getList().remove(selectedDromologio);
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                    txtplithosdromologiwn.setText("Σύνολο Δρομολογίων : "+adapter.getList().size());
                                }
                            });
                        }
                    }
                }).start();
            }
        });

        // Makes the three boxes mutually exclusive and ties the submit button's state to them. The
        // edit box is enabled when "other" is checked, and unchecking any box disables both the
        // edit box and the submit button.
        final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId())
                {
                    case R.id.checkkleisto:
                        // Each listener is detached while the other box is unchecked, so that
                        // programmatic change does not re-enter this method and disable the submit
                        // button.
                        checkarnisi.setOnCheckedChangeListener(null);
                        checkarnisi.setChecked(false);
                        checkarnisi.setOnCheckedChangeListener(this);
                        checkallo.setOnCheckedChangeListener(null);
                        checkallo.setChecked(false);
                        checkallo.setOnCheckedChangeListener(this);
                        break;
                    case R.id.checkarnisi:
                        checkkleisto.setOnCheckedChangeListener(null);
                        checkkleisto.setChecked(false);
                        checkkleisto.setOnCheckedChangeListener(this);
                        checkallo.setOnCheckedChangeListener(null);
                        checkallo.setChecked(false);
                        checkallo.setOnCheckedChangeListener(this);
                        break;
                    case R.id.checkallo:
                        checkkleisto.setOnCheckedChangeListener(null);
                        checkkleisto.setChecked(false);
                        checkkleisto.setOnCheckedChangeListener(this);
                        checkarnisi.setOnCheckedChangeListener(null);
                        checkarnisi.setChecked(false);
                        checkarnisi.setOnCheckedChangeListener(this);
                        break;
                }

                if (isChecked) {
                    if (checkallo.isChecked())
                        editsxolia.setEnabled(true);
                    btn_upovoli.setEnabled(true);
                    btn_upovoli.setBackgroundColor(DromologiaActivity.this.getResources().getColor(R.color.colorAccent));
                }
                else
                {
                    editsxolia.setEnabled(false);
                    btn_upovoli.setEnabled(false);
                    btn_upovoli.setBackgroundColor(DromologiaActivity.this.getResources().getColor(R.color.grey_40));
                }

            }
        };

        checkkleisto.setOnCheckedChangeListener(checkListener);
        checkarnisi.setOnCheckedChangeListener(checkListener);
        checkallo.setOnCheckedChangeListener(checkListener);

        // Redraws the list so the row swiped out of view returns to place behind the dialog.
        adapter.notifyDataSetChanged();
    }

    /**
     * Wires the views, the touch helper and the adapter. Its last steps seed the date fields and
     * the spinner, which onCreate's first query then reads.
     */
    public void FindViews()
    {
        getSupportActionBar().setTitle("Δρομολόγια");
        txtdateapo = findViewById(R.id.txtdateapo);
        apotxt = findViewById(R.id.apotxt);
        txtdatews = findViewById(R.id.txtdatews);
        ewstxt = findViewById(R.id.ewstxt);
        txtplithosdromologiwn = findViewById(R.id.txtplithosdromologiwn);
        spinnerMesaDiakinisis = findViewById(R.id.spinnerMesaDiakinisis);
        dromologiarecyclerview = findViewById(R.id.dromologialistview);
        dromologiarecyclerview.setHasFixedSize(true);
        ItemTouchHelper touchHelper = new ItemTouchHelper(simpleCallback);
        touchHelper.attachToRecyclerView(dromologiarecyclerview);

        dromologia = new ArrayList<Dromologio>();
        // The adapter starts on an empty list and is filled by startThread through adapter.Update.
        adapter = new DromologiaAdapter(this,dromologia);
        adapter.setListener(new RecyclerViewActionsInterface() {
            @Override
            public void onItemClicked(int id,View v) {
                // The click position indexes the adapter's list, which deliveries and drags change.
                DromologiaActivity.this.startActivity(new Intent(DromologiaActivity.this, parastatiko_dromologiou_activity.class).
                        putExtra("idDromologiou",adapter.getItem(id).getKMID()).
                        putExtra("KMNO",adapter.getItem(id).getKMNO()).
                        putExtra("client",adapter.getItem(id).getEEPWNYMIA()));
            }

            @Override
            public boolean onItemLongClicked(final int position,final View masterView) {
                // The menu opens 500 ms after the long press and only if no drag has set
                // HoldingEvent, so a press that becomes a drag does not also show the popup.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!HoldingEvent)
                        {
                            OpenMenu(masterView,position);
                        }
                    }
                },500);
                // Returning true consumes the long click whether or not the menu is later shown.
                return true;
            }
        });
        dromologiarecyclerview.setAdapter(adapter);
        waitDialog = new WaitDialog(this);
        waitDialog.setTitle("Αναζήτηση Αποστολών");
        waitDialog.setMessage("Παρακαλώ Περιμένετε..");
        ic_calc_distance = findViewById(R.id.ic_calc_distance);
        ic_calc_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setupcalendar();
        populateMesaDiakinisisSpinner();
    }

    /**
     * Fills the transport-means spinner from GlobalFunctions and adds "Όλα" at the end as the
     * no-filter choice. Tapping the icon opens the spinner.
     */
    public void populateMesaDiakinisisSpinner()
    {
        spinnerMesaDiakinisis = findViewById(R.id.spinnerMesaDiakinisis);
        spinnericon = findViewById(R.id.spinnericon);
        spinnericon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerMesaDiakinisis.performClick();
            }
        });
        List<String> mesadiakinisis = GlobalFunctions.getMesaDiakinisis();
        // add is called on the list returned by getMesaDiakinisis itself, which then backs the
        // ArrayAdapter.
        mesadiakinisis.add("Όλα");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,R.layout.spinnertextviewblue,mesadiakinisis);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMesaDiakinisis.setAdapter(arrayAdapter);

        // Selects the last entry, "Όλα", by default; false turns off the selection animation.
        spinnerMesaDiakinisis.setSelection(arrayAdapter.getCount()-1,false);

        // Each selection reloads the list for the current dates, with "Όλα" mapped to a null
        // filter.
        spinnerMesaDiakinisis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                startThread(txtdateapo.getText().toString(), txtdatews.getText().toString(), (spinnerMesaDiakinisis.getSelectedItem().equals("Όλα") ? null :
                        (String) spinnerMesaDiakinisis.getSelectedItem()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Sets both date fields to today in "dd/MM/yyyy", so the first query covers only the current
     * day. Both the value texts and their labels open the matching date picker.
     */
    public void setupcalendar() {
        dummyCaldenar = Calendar.getInstance();
        dummyCaldenar.set(Calendar.DAY_OF_YEAR, 1);
        dummyCaldenar.getTime();
        SimpleDateFormat fm = new SimpleDateFormat("dd/MM/yyyy");
        txtdateapo = findViewById(R.id.txtdateapo);
        apotxt = findViewById(R.id.apotxt);
        txtdateapo.setText(new String(fm.format(new Date())));
        txtdatews = findViewById(R.id.txtdatews);
        txtdatews.setText(new String(fm.format(new Date())));
        ewstxt = findViewById(R.id.ewstxt);

        txtdateapo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(1);
            }
        });

        apotxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(1);
            }
        });

        txtdatews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(2);
            }
        });

        ewstxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(2);
            }
        });

    }

    /**
     * The query runs on a worker thread. Every UI change is posted through handler, which belongs
     * to the main thread because it is created in onCreate. The list is replaced only when the
     * result is non-null; the wait dialog is dismissed either way. An empty result shows the
     * "empty" view.
     */
    public void startThread(final String date1,final String date2, final String MesoDiakinisis)
    {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                waitDialog.show();
                                findViewById(R.id.empty).setVisibility(View.GONE);
                            } catch (Exception ex) {
                            }
                        }
                    });

                    // The blocking query runs here on the worker thread. A null result leaves the
                    // current list on screen and only closes the wait dialog, while an empty list
                    // replaces it and shows the empty view.
                    final List<Dromologio> result = GlobalFunctions.getDromologia_Paraggelies(date1, date2, MesoDiakinisis);
                    if (result != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // dromologia is reassigned and the adapter is given the same list,
                                // so the field and the adapter's data match after each successful
                                // load.
                                dromologia = result;
                                waitDialog.dismiss();
                                adapter.Update(result);
                                if (result.size() == 0)
                                {
                                    try {
                                        findViewById(R.id.empty).setVisibility(View.VISIBLE);
                                    }
                                    catch (Exception ex)
                                    {

                                    }
                                }

                                txtplithosdromologiwn.setText("Σύνολο Δρομολογίων : "+result.size());
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                waitDialog.dismiss();
                            }
                        });
                    }
                }
            }).start();
    }

    /**
     * Opens the date picker preset to today and picks the callback by code: 1 sets the from date,
     * 2 the to date and 3 the retry date. Any other code shows the picker with no callback set.
     * Like OpenTimePicker, it changes the process default locale.
     */
    private void showDatePicker(int actionButton) {
        DatePickerFragment date = new DatePickerFragment();
        Locale greekLocale = new Locale("el");
        Locale.setDefault(greekLocale);



      /**
       * Set Up Current Date Into dialog
       */
        Calendar calendar = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        switch (actionButton) {
            case 1:
                date.setCallBack(ondateapo); break;
            case 2: date.setCallBack(ondateews); break;
            case 3: date.setCallBack(dialogDate); break;
        }

        date.show(getSupportFragmentManager(), "Επιλέξτε Ημερομηνία");
    }



    /**
     * Accepts only a number of exactly 10 characters, e.g. a 9-digit entry shows the
     * invalid-number toast. A valid number is dialled directly or, when actionPhone is set, the
     * user chooses between a call through the switchboard job and the dialler.
     */
    public void check_and_call_phone(final String phone)
    {
        if (phone != null && !phone.equals("") && phone.length() == 10)
        {
            if (!GlobalFunctions.actionPhone.isEmpty()) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle("Κλήση");
                builder.setMessage("Θέλετε να γίνει η κλήση μέσω τηλεφωνικού κέντρου;");

                builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // actionPhone has to hold an integer string here, as it is parsed with
                        // Integer.parseInt and passed to the "call" job.
                        new ProductsClass.PreparePCprintJobs("call", phone, Integer.parseInt(GlobalFunctions.actionPhone)).execute();
                    }
                });
                builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL only opens the dialler with the number filled in, "tel:+30"
                        // followed by the 10 digits, and needs no call permission.
                        callIntent.setData(Uri.parse("tel:+" + 30 + phone));
                        startActivity(callIntent);
                    }
                });
                builder.show();
            }
            else {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:+" + 30 + phone));
                startActivity(callIntent);
            }
        }
        else
        {
            Toast.makeText(this,"Τα τηλέφωνο της επαφής δεν είναι έγκυρο",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Asks whether to start background distance tracking. On "Ναί" it starts
     * DromologioIntentService with the customer phone and the destination coordinates as doubles
     * under the keys shown; "Όχι" does nothing.
     */
    public void showNavDialog(final String KinitoPelati,final double destinationLat,final double destinationLong,final AsyncResponse response) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Λειτουργία θέσης με GPS");
        builder.setMessage("Θέλετε η συσκευή σας να ελέγχει στο παρασκήνιο την απόσταση με τον προορισμό σας; Θα δεχθείτε ειδοποίηση σε απόσταση μικρότερη του 1ος χλμ.");

        builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    // ΞΕΚΙΝΑΕΙ ΤΟ SERVICE ΑΚΟΛΟΥΘΩΝΤΑΣ THN ΜΕΛΕΤΗ ΤΗΣ ΤΟΠΟΘΕΣΙΑΣ ΚΑΙ ΣΗΜΑΤΟΔΟΤΕΙ ΟΤΑΝ ΕΙΜΑΣΤΕ ΚΟΝΤΑ ΣΤΟΝ ΠΡΟΟΡΙΣΜΟ ΣΑΣ
                Intent intent = new Intent(DromologiaActivity.this,DromologioIntentService.class);
                intent.putExtra("KinitoPelati",KinitoPelati);
                intent.putExtra("destinationLat",destinationLat);
                intent.putExtra("destinationLong",destinationLong);
                startService(intent);
            }
        });
        builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

}
