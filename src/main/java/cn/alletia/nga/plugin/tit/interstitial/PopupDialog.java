/*
 * Wraps a view in an untitled, transparent Dialog inside a RelativeLayout. In full-screen mode the
 * dialog dims behind, keeps outside touches, and centers the view in the activity's visible frame;
 * otherwise touches pass to the window behind, and the dialog is the view's size plus 35 dp with
 * the view 17 dp from top and left. show() attaches a DismissListener so any dismissal reports
 * AdClosed; after dismiss() releases the dialog, both methods do nothing.
 */
package cn.alletia.nga.plugin.tit.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public final class PopupDialog {
	
	private Dialog dialog;
    
    /**
     * Package-visible so DismissListener can notify this ad.
     */
    InterstitialAd listener;
    
    private RelativeLayout container;
    
    private DisplayMetrics metrics;
    
    public PopupDialog(Context owner,View innerView,boolean showCloseBtn,boolean fullScreen,InterstitialAd listener){
        this.listener = listener;
        this.dialog = new Dialog(owner);
        // Outside touches never close it; the back key still can, which also reaches the
        // DismissListener.
        dialog.setCanceledOnTouchOutside(false);
        if(owner instanceof Activity){
            dialog.setOwnerActivity((Activity)owner);
        }
        metrics = owner.getResources().getDisplayMetrics();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.setFeatureDrawableAlpha(0, 0x00);
        // Must come before setContentView below, as Android requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(fullScreen){
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }else{
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        container = new RelativeLayout(owner);
        // The view must already have layout params with fixed pixel sizes; they set both its size
        // and the dialog's.
        final ViewGroup.LayoutParams lp = innerView.getLayoutParams();
        int innerViewWidth = lp.width,innerViewHeight =lp.height;
        final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(innerViewWidth, innerViewHeight);
        
        int contentWidth = 0,contentHeight = 0;
        if(fullScreen){
            Rect rect = new Rect();
            ((Activity)owner).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            contentWidth = rect.width();
            contentHeight = rect.height();
            // E.g. a 1080 by 1920 frame and a 600 by 500 view give top 710 and left 240.
            rlp.topMargin = (contentHeight - innerViewHeight)/2;
            rlp.leftMargin = (contentWidth - innerViewWidth)/2;
        }else{
            // E.g. at density 2 a 600 px view is 300 dp, plus 35 gives 670 px; after the 34 px
            // margin, 36 px remain on the right.
            contentWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxToDp(metrics, innerViewWidth)+35, metrics);
            contentHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxToDp(metrics, innerViewHeight)+35, metrics);
            rlp.leftMargin = rlp.topMargin  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, metrics);
        }
        
        container.addView(innerView, rlp);
        dialog.setContentView(container,new ViewGroup.LayoutParams(contentWidth, contentHeight));
    }
    private static int pxToDp(DisplayMetrics metrics,float value){
        return (int) (value / metrics.density + 0.5f);
    }
    final public void show(){
        if(dialog != null){
            dialog.setOnDismissListener(new DismissListener(this));
            dialog.show();
        }
    }

    final public void dismiss(){
        if(dialog != null){
            dialog.dismiss();
            // Detaches the WebView so a new popup can add it, since a view can have only one
            // parent.
            container.removeAllViews();
            dialog = null;
        }
    }
}
