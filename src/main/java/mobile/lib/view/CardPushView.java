package mobile.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.number.locator.phone.gps.map.R;

/** Promo card: a picture above a line of text; a tap runs the click listener. */
public class CardPushView extends FrameLayout {
    private ImageView imageView;
    private TextView textView;

    public CardPushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Builds the card's views; style 1, picture above text, is the one card layout the app has. */
    public void setXmlLayout(int style) {
        // Clears earlier views, so calling this again doesn't stack a second card.
        removeAllViews();
        // Attaches to this frame, so the lookups below find the children.
        inflate(getContext(), R.layout.view_card_push, this);
        imageView = (ImageView) findViewById(R.id.iv_card_push);
        textView = (TextView) findViewById(R.id.tv_card_push);
    }

    /**
     * Call setXmlLayout first; until then the views are null.
     */
    public void setIv(Bitmap image) {
        imageView.setImageBitmap(image);
    }

    public void setTv(String text) {
        textView.setText(text);
    }

    public void setClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
