package mobile.number.locator.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mobile.number.locator.phone.gps.map.R;

/**
 * Letter header of the contact lists: a bar holding the TextView tv_contact_name.
 */
public class ContactTitleView extends LinearLayout {
    private DataCallback dataCallback;

    /** Hook the screens hand over; it has no calls yet. */
    public interface DataCallback {
    }

    /**
     * Layout inflation calls this two-argument constructor, and only this one inflates the bar.
     */
    public ContactTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this bar.
        LayoutInflater.from(context).inflate(R.layout.view_contact_title, this, true);
    }

    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }
}
