/*
 * A Spinner that reports a repeated selection of the same item to its selection listener, which a
 * plain Spinner does not do.
 */
package kr.co.dordetro.owner.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class ExtendedSpinner extends Spinner
{

    /**
     * Position passed to the previous setSelection call; -1 until the first call.
     */
    int lastSelection = -1;

    public ExtendedSpinner(Context context)
    {
        super(context);
    }

    public ExtendedSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExtendedSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * For example, setSelection(2) followed by setSelection(2) leaves position 2 selected, and the
     * second call invokes the listener directly. The listener then receives null for the parent
     * and the view, so it must not use them.
     */
    @Override
    public void setSelection(int position)
    {
        super.setSelection(position);
        // Re-selecting the same item still notifies the listener
        if(position == getSelectedItemPosition() && lastSelection == position)
        {
            getOnItemSelectedListener().onItemSelected(null, null, position, 0);
        }

        lastSelection = position;

    }

}
