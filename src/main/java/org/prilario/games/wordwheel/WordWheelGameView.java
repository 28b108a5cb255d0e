/*
 * Draws the wheel face on a square canvas whose side comes from the canvas_height dimension. It
 * draws three nested rim circles (gray, light and black) with inner blur, then one pie slice per
 * color with the matching word written along an arc inside it, then a faint dark disk over the
 * center. Slices start at 3 o'clock and run clockwise, and slice i uses colors[i] and words[i], so
 * the word list must hold at least as many entries as there are colors. drawArcSegment builds each
 * slice path, and drawArcText builds the arc each word follows.
 */
package org.prilario.games.wordwheel;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.prilario.reading.R;

public class WordWheelGameView extends View {


    /**
     * Sweeps are clamped just under a full turn so a single-sector wheel still gets an arc whose
     * start and end points differ.
     */
    private static final float CIRCLE_LIMIT = 359.9999f;


    private Paint paintFill;
    private Context ctx;


    List<WordListCache> words = new ArrayList<WordListCache>();

    int colors[] = {};
    /**
     * Text path of the sector drawn last, replaced on each pass of the sector loop.
     */
    Path midway;


    public WordWheelGameView(final Context context) {
        super(context);
        ctx = context;
        initGame();
    }

    public WordWheelGameView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        ctx = context;
        initGame();
    }

    /**
     * Only this constructor sets colors and words; the other constructors draw the rim with no
     * sectors.
     */
    public WordWheelGameView(final Context context, List<WordListCache> list, int colors[]) {
        super(context);
        ctx = context;
        this.colors = colors;
        words = list;
    }

    @Override
    public void onDraw(Canvas canvas) {


        // A default paint fills in black; it is passed as the first paint, so each slice is filled
        // black before its color.
        Paint mPaint = new Paint();
        // Both sides read canvas_height, so the drawing is square and does not depend on the
        // view's measured size.
        int width = (int) ctx.getResources().getDimension(R.dimen.canvas_height);
        int height = (int) ctx.getResources().getDimension(R.dimen.canvas_height);

        // Text font
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/LaplandExtraBold.ttf");

        paintFill = new Paint();
        Paint paintStroke = new Paint();
        Paint paintRect = new Paint();
        Paint paintCircle = new Paint();


        paintCircle.setColor(Color.rgb(178,190,181));
        Paint paintCircle2 = new Paint();
        paintCircle2.setColor(Color.rgb(224,224,224));

        Paint paintCircle3 = new Paint();
        paintCircle3.setColor(Color.BLACK);

        // For a height of 600 pixels, the rings and slices nest at radii of 300, about 289.9,
        // about 285.7 and about 279.1 (height / 2.15). This leaves a rim band around the slices.
        float radius2 = (float) (height / 2.07);
        paintCircle2.setMaskFilter(new BlurMaskFilter(radius2, BlurMaskFilter.Blur.INNER));

        float radius3 = (float) (height / 2.1);
        paintCircle3.setMaskFilter(new BlurMaskFilter(radius3, BlurMaskFilter.Blur.INNER));



        paintStroke.setColor(Color.WHITE);
        paintStroke.setStyle(Paint.Style.FILL);
        paintStroke.setTextSize(ctx.getResources().getDimension(R.dimen.font_size));
        paintStroke.setTextAlign(Paint.Align.CENTER);
        paintStroke.setTypeface(font);

        canvas.drawCircle(width / 2, height / 2, height / 2, paintCircle);
        canvas.drawCircle(width / 2, height / 2, radius2, paintCircle2);
        canvas.drawCircle(width / 2, height / 2, radius3, paintCircle3);

        System.out.println(colors.length + " words: " + words.size());


        int i;
        paintFill.setStyle(Paint.Style.FILL);
        for (i = 0; i < colors.length; i++) {

            paintFill.setColor(colors[i]);
            // Only the alpha is set, so paintRect stays black at alpha 15 and the final center
            // disk is a faint shade.
            paintRect.setAlpha(15);
            // An inner radius of 0 makes a pie slice; slice i starts at i times the slice angle.
            drawArcSegment(canvas, width / 2, height / 2, 0, (float) (height / 2.15), i * (360f / colors.length), 360f / colors.length, mPaint, paintFill);
            // The text arc lies at a radius of (height / 2.2) / 1.25, about 218 pixels for a
            // height of 600, inside the slice edge.
            midway = drawArcText(width / 2, height / 2, 0, (float) (height / 2.2), i * (360f / colors.length), 360f / colors.length);

            paintStroke.setShadowLayer(5,3,0,Color.BLACK);


            // words.get(i) throws IndexOutOfBoundsException when there are fewer words than
            // colors.
            canvas.drawTextOnPath(words.get(i).word.toLowerCase(), midway, 0, 0, paintStroke);
        }


        // Faint dark disk of radius height / 3 over the middle of the wheel.
        canvas.drawCircle(width / 2, height / 2, height / 3, paintRect);

    }


    /**
     * Builds a closed ring-sector path. It goes out along the start radius, clockwise on screen by
     * sweepAngle along the outer circle, in along the end radius, and back along the inner circle.
     * Angles are degrees from the positive x axis. A null paint skips that pass, and an inner
     * radius of 0 gives a pie slice.
     */
    public static void drawArcSegment(Canvas canvas, float centerX, float centerY, float innerRadius, float outerRadius, float startAngle, float sweepAngle, Paint paintStroke, Paint paintFill) {


        if (sweepAngle > CIRCLE_LIMIT)
            sweepAngle = CIRCLE_LIMIT;
        if (sweepAngle < -CIRCLE_LIMIT)
            sweepAngle = -CIRCLE_LIMIT;

        RectF edge_outer = new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        RectF edge_inner = new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);

        Path path = new Path();
        double startAngleRad = Math.toRadians(startAngle);
        double endAngleRad = Math.toRadians(startAngle + sweepAngle);

        path.moveTo((float) (centerX + (Math.cos(startAngleRad) * (double) innerRadius)), (float) (centerY + (Math.sin(startAngleRad) * (double) innerRadius)));
        path.lineTo((float) (centerX + (Math.cos(startAngleRad) * (double) outerRadius)), (float) (centerY + (Math.sin(startAngleRad) * (double) outerRadius)));

        path.arcTo(edge_outer, startAngle, sweepAngle);

        path.lineTo((float) (centerX + (Math.cos(endAngleRad) * (double) innerRadius)), (float) (centerY + (Math.sin(endAngleRad) * (double) innerRadius)));

        path.arcTo(edge_inner, startAngle + sweepAngle, -sweepAngle);

        if (paintStroke != null) {
            canvas.drawPath(path, paintStroke);
        }
        if (paintFill != null) {
            canvas.drawPath(path, paintFill);
        }
    }

    /**
     * Returns, without drawing, an arc over the same angles at radius (innerRadius + outerRadius)
     * / 1.25, for the caller to write text along.
     */
    public Path drawArcText(float centerX, float centerY, float innerRadius, float outerRadius, float startAngle, float sweepAngle) {
        Path circle = new Path();


        float rescaleBy = (float) ((innerRadius + outerRadius) / 1.25);
        RectF edge = new RectF(centerX - rescaleBy, centerY - rescaleBy, centerX + rescaleBy, centerY + rescaleBy);
        circle.addArc(edge, startAngle, sweepAngle);

        return circle;


    }

    private void initGame() {
    }
}
