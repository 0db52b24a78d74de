package cn.jb.ts.lib.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public class ChineseWatcher implements TextWatcher {
	private EditText editText;
	private int      maxLen = 12;
	private int      editStart;

	private int editEnd;

	public ChineseWatcher(EditText editText)
	{
		this.editText = editText;
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		editStart = editText.getSelectionStart();
		editEnd = editText.getSelectionEnd();
		// Detached during the edit so that setText below does not fire this method again and
		// recurse.
		editText.removeTextChangedListener(this);
		if (!TextUtils.isEmpty(s.toString()))
		{
			while (calculateLength(s.toString()) > maxLen)
			{
				// Removes the character just before the cursor until the weighted length fits, or
				// the last one when nothing is before it. With maxLen 12, six CJK characters or
				// twelve ASCII ones fill it.
				if (editStart <= 0) editStart = editEnd = s.length();
				s.delete(--editStart, editEnd--);
			}
		}
		editText.setText(s);
		editText.setSelection(editStart);
		editText.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	// CJK and other non-ASCII characters count as two units toward maxLen
	private int calculateLength(String editable)
	{
		char[] c = editable.toCharArray();
		int i = 0;
		for (char aC : c)
		{
			if ((aC >= '\u2E80') && (aC <= '\uFE4F') || (aC >= '\uA13F') && (aC <= '\uAA40') || (aC >= '\u0080'))
			{
				i += 2;
			} else
			{
				i += 1;
			}
		}
		return i;
	}
}
