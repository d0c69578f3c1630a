/*
 * Shows a privacy consent dialog with no title and no cancel, whose body text has two tappable
 * coloured links that open web pages through WebActivity. Agreeing records consent with AppCat,
 * runs AppCat's main-process setup, opens the uni app through UniAppIndex and dismisses.
 * Disagreeing only moves the task to the back and leaves the dialog in place. Callers show it
 * through showDialog, which hosts it in the given activity's support fragment manager.
 */
package com.lorvelia.artisancat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

public class TPrivacyPolicyDialog extends DialogFragment {

    private boolean isClickAgree = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Replaces whatever was saved under this key with null before the superclass reads the
            // bundle, so that saved entry is not passed on when the dialog is recreated.
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    private void openUrl(Context context, String url) {
        WebActivity.start(context, url);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Colour 0 is fully transparent, so only the inflated layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // With cancel turned off, back presses and outside taps cannot close the dialog; only the
        // agree button dismisses it.
        setCancelable(false);

        View inflate = inflater.inflate(R.layout.dialog_launch_policy_layout, null);
        View btnAgree = inflate.findViewById(R.id.btn_agree);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consent is stored first, then initialization runs, then the uni app opens, and
                // the dialog closes last.
                AppCat.setAgree();
                AppCat.initMainProcess();
                UniAppIndex.goUniApp(getActivity());
                dismiss();
            }
        });
        View btnDisagree = inflate.findViewById(R.id.btn_disagree);
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not dismissed here, so it is still showing if the user returns to
                // the app.
                UniAppIndex.moveTaskToBack();
            }
        });
        TextView contentView = inflate.findViewById(R.id.dialog_policy_content);
        SpannableString spannableString = new SpannableString("亲爱的用户，感谢您信任并使用匠猫！我们依据相关法律法规要求制定了《用户服务协议》《隐私政策》，请您在点击同意前务必仔细阅读并充分理解相关条款，尤其是以颜色或加粗进行标识的重要条款。 同时我们提醒您重点注意以下内容：\n" +
                " 1、在您使用相关功能或服务时，我们可能收集、使用或共享您的必要的个人信息；\n" +
                " 2、为保障相关功能实现与安全稳定运行的目的，我们可能会申请或使用设备的权限。\n" +
                " 感谢您对我们服务的关注与支持，我们将一如既往地为能向您提供更好的服务而不懈努力！");
        // Characters 32 to 39 of the text are the bracketed user service agreement title; the span
        // end index 40 is exclusive.
        spannableString.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                openUrl(getActivity(), AppCat.userServiceUrl);
            }

            public void updateDrawState(@NonNull TextPaint textPaint) {
                if (textPaint != null) {
                    textPaint.setUnderlineText(false);
                    // Fully opaque ARGB colour with no underline, so the link reads as coloured
                    // text.
                    textPaint.setColor(0xFFFFD250);
                }
            }
        }, 32, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Characters 40 to 45 are the bracketed privacy policy title, right after the first link.
        spannableString.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                openUrl(getActivity(), AppCat.privacyUrl);
            }

            public void updateDrawState(@NonNull TextPaint textPaint) {
                if (textPaint != null) {
                    textPaint.setUnderlineText(false);
                    textPaint.setColor(0xFFFFD250);
                }
            }
        }, 40, 46, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(spannableString);
        return inflate;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void showDialog(AppCompatActivity targetActivity) {
        try {
            // Any exception from show is dropped, so a failed show leaves no dialog and reports
            // nothing.
            show(targetActivity.getSupportFragmentManager(), "privacy_policy_dialog");
        } catch (Exception ignore) {
        }
    }

}
