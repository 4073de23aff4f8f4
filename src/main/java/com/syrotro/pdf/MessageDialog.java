/*
 * Shows a text message in one of two layouts chosen by LayoutStyle. The OpenFailed layout also
 * binds a second button and a report checkbox, which stay null for the Normal layout. Callers set
 * the text and the button listeners after construction, may call setDialogWindowAttr to size the
 * window, and read isReportErrorFile once the user has acted. The dialog closes on a back press or
 * an outside touch.
 */
package com.syrotro.pdf;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrotro.vivo.pdf.R;

public class MessageDialog extends Dialog{
     private Button mBtnQuit = null;
     private Button mBtnOtherOpen = null;
     private Context mContext;

     private TextView mMessageText;
     
     public enum LayoutStyle{
     	Normal,
     	OpenFailed
     }

          private CheckBox mCheckReport = null;
     
     
     public MessageDialog(Context context,LayoutStyle style) 
     {
          super(context, R.style.yozopdf_common_list_dialog_style);
          
          // The content view must be set before the findViewById calls. The ids looked up after
          // the switch are read from whichever layout was chosen.
          switch(style)
          {
	      	case OpenFailed:{
	      		setContentView(R.layout.yozopdf_dialog_message_openfailed);
	      		mBtnOtherOpen = (Button) findViewById(R.id.message_dialog_other_open);
	      		
	      		mCheckReport = (CheckBox) findViewById(R.id.message_dialog_report);
	      	}break;
	      	default:
	      	{
	      		setContentView(R.layout.yozopdf_dialog_message);
	      	}
          }
          setCanceledOnTouchOutside(true);
          setCancelable(true);
          mContext = context;
          mBtnQuit = (Button) findViewById(R.id.message_dialog_ok);
          mMessageText = (TextView)findViewById(R.id.message_dialog_text);
     }

     public boolean isReportErrorFile(){
          // Returns false whenever the checkbox is absent, as with the Normal layout or the
          // int-style constructor.
          boolean ret =false;
          if(mCheckReport!=null){
               ret = mCheckReport.isChecked();

          }
          return ret;
     }
     
     /**
      * Sets no layout and binds no views. The text, button and window-size methods need the fields
      * that only the LayoutStyle constructor fills.
      */
     public MessageDialog(Context context, int style) 
     {
          super(context, style);
     }
     
     
     public void setButtonListener(View.OnClickListener listener)
     {
    	 mBtnQuit.setOnClickListener(listener);
     }
     
     public void setDialogWindowAttr()
     {
         // Width is the screen width in pixels minus the margin dimension on both sides. For
         // example, a 1080 px display with a 48 px margin gives 984 px. Height is left as the
         // window already has it.
         Window dialogWindow = this.getWindow();
         if (dialogWindow != null)
         {
             
             Display d = dialogWindow.getWindowManager().getDefaultDisplay(); 
             
             DisplayMetrics dm = new DisplayMetrics();
             d.getMetrics(dm);
             
             
             WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
             
             p.gravity = Gravity.CENTER; 
             
             
             
             int margin = mContext.getResources().getDimensionPixelSize(R.dimen.yozopdf_common_list_dialog_margin);
             p.width = dm.widthPixels-(margin  * 2); // 宽度为屏幕宽度减去两侧边距
             
             // Changes to p take effect only once they are passed back through setAttributes.
             this.getWindow().setAttributes(p); // 设置生效
         }                
     }
     
     public void setMessageText(String text)
     {
    	 mMessageText.setText(text);
     }
     
     public void setOtherOpenButtonListener(View.OnClickListener listener){
    	 // Does nothing for the Normal layout, where this button is null.
    	 if(mBtnOtherOpen!=null){
    		 mBtnOtherOpen.setOnClickListener(listener);
    	 }
     }
}
