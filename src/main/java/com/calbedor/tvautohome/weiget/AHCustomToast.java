/*
 * Shows a centered toast built from R.layout.toast, whose content TextView holds the message. The
 * static makeTextShow calls hand work to a small thread pool that posts it to the main-thread
 * handler. There the previous toast is cancelled and a new one is built, shown and remembered
 * through a weak reference, so each such call replaces the last toast it started. The makeText
 * calls only build the view and leave show() to the caller. After text is set, a posted check
 * picks left alignment for wrapped text and centered alignment for a single line.
 */
package com.calbedor.tvautohome.weiget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.IntDef;
import androidx.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.utils.ScreenUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AHCustomToast extends Toast {
    /**
     * Main-thread handler; building, showing and cancelling toasts from makeTextShow all run
     * through it.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * The pool threads only post to sHandler, so makeTextShow returns at once on any calling
     * thread.
     */
    private static ExecutorService sThreadPool = Executors.newFixedThreadPool(3);
    /**
     * Weak, so this static field does not keep a finished toast alive; it is read and written only
     * inside sHandler runnables on the main thread.
     */
    private static WeakReference<AHCustomToast> sLatestToastReference;

    private Context mContext;
    private RelativeLayout mToastLayout;

    private final int MAX_WIDTH_TEXT; // 普通文字样式中toast的最大宽度,可根据系统bar, toast自身所需显示的width(边距依屏幕宽度动态计算)
    private final int MAX_WIDTH_ICON;
    private final int MIN_WIDTH_TEXT;
    private final int MIN_WIDTH_ICON;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Toast.LENGTH_SHORT, Toast.LENGTH_LONG})
    public @interface Duration {
    }

    public static final int TOAST_TYPE_PLAIN_TEXT = 0;
    public static final int TOAST_TYPE_SUCCESS = 1;
    public static final int TOAST_TYPE_FAIL = 2;
    public static final int TOAST_TYPE_MARK = 3;
    private static final int TOAST_TYPE_ICON_CUSTOM = 4;

    public AHCustomToast(Context context) {
        super(context);
        mContext = context;

        // Example on a 1920 px wide screen: MAX_WIDTH_TEXT is 1248 px and MIN_WIDTH_TEXT 960 px.
        // Only setText applies these limits; makeText keeps the widths from the layout.
        MAX_WIDTH_TEXT = (int) (0.65f * ScreenUtils.getScreenWidth(context));
        MAX_WIDTH_ICON = MAX_WIDTH_TEXT - ScreenUtils.dpToPxInt(context, 40);

        MIN_WIDTH_TEXT = (int) (0.5f * ScreenUtils.getScreenWidth(context));
        MIN_WIDTH_ICON = MAX_WIDTH_TEXT - ScreenUtils.dpToPxInt(context, 40);

        init();
    }

    /**
     * Does nothing for a null context. The toast uses LENGTH_SHORT; the four-argument overload
     * below takes the duration.
     */
    public static void makeTextShow(final Context context, final int toastType, final String message) {
        if (context != null) {
            sThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelLatestToast();
                        AHCustomToast toast = new AHCustomToast(context);
                        toast.makeText(context, toastType, message, Toast.LENGTH_SHORT);
                        toast.show();
                        saveLatestToast(toast);
                    }
                });
                }
            });
        }
    }

    public AHCustomToast makeText(Context context, int toastType, String message) {
        return makeText(context, toastType, message, AHCustomToast.LENGTH_SHORT);
    }


    /**
     * Returns null for a null context. Unlike makeTextShow, it neither cancels the previous toast
     * nor records this one.
     */
    public static AHCustomToast makeText(Context context, CharSequence text, @Duration  int duration){
        AHCustomToast toast;
        if (context == null) {
            toast = null;
        }else {
            toast = new AHCustomToast(context);
            toast.makeText(context,TOAST_TYPE_PLAIN_TEXT,String.valueOf(text),duration);
        }
        return toast;

    }

    /**
     * The resource id is resolved with context.getString, which throws for an unknown id.
     */
    public static AHCustomToast makeText(Context context, @StringRes int resId, @Duration  int duration){
        AHCustomToast toast;
        if (context == null) {
            toast = null;
        }else {
            toast = new AHCustomToast(context);
            toast.makeText(context,TOAST_TYPE_PLAIN_TEXT,context.getString(resId),duration);
        }
        return toast;

    }

    public static void makeTextShow(final Context context, final int toastType, final String message, @Duration final int duration) {
        if (context != null) {
            sThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelLatestToast();
                        AHCustomToast toast = new AHCustomToast(context);
                        toast.makeText(context, toastType, message, duration);
                        toast.show();
                        saveLatestToast(toast);
                    }
                });
                }
            });
        }
    }

    /**
     * Every type shows the plain text layout; the success, fail and mark types have no layout of
     * their own.
     */
    public AHCustomToast makeText(Context context, int toastType, String message, @Duration int duration) {
        // Each call inflates a fresh layout and replaces mToastLayout, so a later setText edits
        // this newest view. Inflation uses the constructor's context; the context argument is not
        // read. A null or empty message shows as empty text.
        setDuration(duration);
        switch (toastType) {
            case TOAST_TYPE_PLAIN_TEXT:
            default:
                mToastLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.toast, null);
                if (mToastLayout != null) {
                    TextView messageTv = mToastLayout.findViewById(R.id.content);
                    if (messageTv != null) {
                        messageTv.setText(TextUtils.isEmpty(message) ? "" : message);
                        autoSetGravity(messageTv);
                    }
                }
                break;
        }

        setView(mToastLayout);
        return this;

    }


    private void init() {
        setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Does nothing until makeText has built mToastLayout.
     */
    public void setText(String message) {
        if (mToastLayout != null) {
            TextView messageTv = mToastLayout.findViewById(R.id.content);
            if (messageTv != null) {
                messageTv.setMaxWidth(MAX_WIDTH_TEXT);
                messageTv.setMinWidth(MIN_WIDTH_TEXT);
                messageTv.setText(TextUtils.isEmpty(message) ? "" : message);
                autoSetGravity(messageTv);
            }
        }
    }

    private void autoSetGravity(final TextView messageTv) {
        // Posting waits until the TextView has been laid out, since getLineCount reports no lines
        // before that. Example: a message that wraps to two lines is left-aligned, a one-line
        // message is centered.
        messageTv.post(new Runnable() {
            @Override
            public void run() {
                if (messageTv.getLineCount() > 1) {
                    messageTv.setGravity(Gravity.LEFT);
                }else {
                    messageTv.setGravity(Gravity.CENTER);
                }
            }
        });
    }
    /**
     * 保存前次toast引用
     */
    private static void saveLatestToast(AHCustomToast toast) {
        // A null toast is ignored and the earlier reference stays.
        if (toast != null) {
            sLatestToastReference = new WeakReference<>(toast);
        }
    }

    /**
     * 在每次显示toast之前调用此方法以清除前次toast的显示
     */
    private static void cancelLatestToast() {
        // Nothing happens when no toast was saved or the saved one has been collected.
        if (sLatestToastReference != null) {
            AHCustomToast toast = sLatestToastReference.get();
            if (toast != null) {
                toast.cancel();
            }
        }
    }


}
