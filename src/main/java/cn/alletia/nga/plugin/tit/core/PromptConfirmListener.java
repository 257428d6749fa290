/*
 * Answers the page's JS prompt when the dialog button is clicked, so prompt() returns the text
 * typed into the dialog.
 */
package cn.alletia.nga.plugin.tit.core;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

final class PromptConfirmListener implements DialogInterface.OnClickListener {
  private EditText input;
  private JsPromptResult result;

  PromptConfirmListener(BridgeChromeClient client, EditText input, JsPromptResult result) {
    this.input = input;
    this.result = result;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Read at click time, so edits made while the dialog was open count; an empty field confirms
    // an empty string.
    result.confirm(input.getText().toString());
  }
}
