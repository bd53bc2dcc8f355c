package zalnozo.primemobileerp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.wooplr.spotlight.target.Target;

/**
 * Draws a plain or rounded rectangle around a spotlight target's view bounds on a Canvas, enlarged
 * on every side by the padding passed to draw.
 */
public class PrimeRectangle {

    private Target target;
    private int padding = 20;

    public PrimeRectangle(Target target, int padding) {
        this.target = target;
        this.padding = padding;
    }

    public void draw(Canvas canvas, Paint paint, int patropadding) {

        // Each edge moves outward by patropadding. For example, bounds of 100, 200, 300, 400 with
        // padding 10 become 90, 190, 310, 410.
        canvas.drawRect(new Rect(target.getViewLeft()-patropadding,
                target.getViewTop()-patropadding,
                target.getViewRight()+patropadding,
                target.getViewBottom()+patropadding), paint);
    }

    public void draw(Canvas canvas, Paint paint, int patropadding,boolean rounded) {

        final Rect rectf = new Rect(target.getViewLeft()-patropadding,
                target.getViewTop()-patropadding,
                target.getViewRight()+patropadding,
                target.getViewBottom()+patropadding);


         // Converts the Rect to a RectF because drawRoundRect takes float bounds. The corners use
         // a radius of 25 pixels on both axes.
         canvas.drawRoundRect(new RectF(rectf) ,25,25,paint);
    }
}
