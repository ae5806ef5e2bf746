/*
 * Single-method callback that binds a conjugation entry to an image button.
 */
package dictionary;

import android.widget.ImageButton;

public interface ButtonBinder {

  void bindButton(ConjugationEntry what, ImageButton toBind);
}
