/*
 * An image button that draws an upload progress overlay on top of its image until progress reaches
 * 1.
 */
package obbetix.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import obbetix.com.cn.obbetix.R;

public class UploadProgressButton extends ImageView{

    /**
     * Fraction of the width filled in blue; at 1 or more no overlay is drawn.
     */
    private float progress;

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public UploadProgressButton(Context context) {
        super(context);
        init();
    }

    public UploadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private Paint paintGrey = new Paint();
    private Paint paintWhite = new Paint();
    private Paint paintBlue = new Paint();

    private void init() {
        paintGrey.setColor(getResources().getColor(R.color.transparent_gray));
        paintWhite.setColor(getResources().getColor(R.color.light_gray));
        paintBlue.setColor(getResources().getColor(R.color.blue));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Below 1, the image is dimmed with grey, and a 4 px strip is drawn across the middle:
        // light grey at full width, and blue up to progress times width. For a 100 px wide button
        // at 0.5, the blue ends at 50.
        if (progress < 1.0f) {
            canvas.drawRect(0,0,getWidth(),getHeight(),paintGrey);
            canvas.drawRect(0,getHeight()/2-2,getWidth(),getHeight()/2+2,paintWhite);
            canvas.drawRect(0,getHeight()/2-2,progress*getWidth(),getHeight()/2+2,paintBlue);
        }
    }
}
