/*
 * After every text change, resets the wrapped EditText's background to bg_edittext and its hint
 * color to editTextHint. The other two callbacks come as no-ops from the base class.
 */
package app.ui.text

import android.text.Editable
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.lorberio.lorberioCapture.R

class EditTextStyler(private val editText: EditText) : EmptyTextWatcher() {
    override fun afterTextChanged(editable: Editable) {
        editText.setBackgroundResource(R.drawable.bg_edittext)
        editText.setHintTextColor(
            ContextCompat.getColor(
                editText.context,
                R.color.editTextHint
            )
        )
    }
}
