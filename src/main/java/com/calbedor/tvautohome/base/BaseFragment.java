/*
 * Base class for fragments. Subclasses must supply refresh and doBackButtonClick, and may override
 * resume, pause and back2FirstPosition, which are empty hooks. The zoom helpers delegate to
 * AnimationUtil: zoomIn uses its small variant and zoomOut uses its big variant.
 */
package com.calbedor.tvautohome.base;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.calbedor.tvautohome.utils.AnimationUtil;
import com.calbedor.tvautohome.weiget.AHCustomToast;

public abstract class BaseFragment extends Fragment {

    public void zoomIn(View view, int time) {
        AnimationUtil.small(view, time);
    }

    public void zoomOut(View view, int time) {
        AnimationUtil.big(view, time);
    }

    public void zoomIn(View view) {
        AnimationUtil.small(view);
    }

    public void zoomOut(View view) {
        AnimationUtil.big(view);
    }

    public void zoomIn(View view, float scale) {
        AnimationUtil.small(view, scale);
    }

    public void zoomOut(View view, float scale) {
        AnimationUtil.big(view, scale);
    }
    /**
     * 刷新页面数据
     * @param level - refresh level
     */
    public abstract void refresh(String level);

    public void back2FirstPosition() {

    }

    /**
     * 返回键处理(Fragment)
     */
    public abstract boolean doBackButtonClick();

    public void resume() {

    }

    public void pause() {

    }

    public void showToast(Context context, String desStr){
        // Null or empty text shows no toast.
        if (desStr != null && !TextUtils.isEmpty(desStr)) {
            Toast.makeText(context, desStr, Toast.LENGTH_SHORT).show();
        }
    }

    public void showAHCustomToast(Context context, String desStr){
        // Unlike showToast, this passes the text on without checking for empty.
        AHCustomToast.makeText(context, desStr, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Context context, Class cls){
        // Builds an explicit intent for cls; the context is used only to build the intent, and the
        // fragment's own startActivity launches it.
        Intent intent = new Intent(context, cls);
        startActivity(intent);
    }
}
