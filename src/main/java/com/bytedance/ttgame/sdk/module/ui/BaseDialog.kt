/*
 * Shows a single-button message dialog whose OK button dismisses it and then calls an optional
 * listener. One show overload also turns the first occurrence of a phrase in the message into a
 * link; tapping it calls a listener and opens a web view dialog with the given title and URL. The
 * dismiss override releases that link span whenever the dialog is closed.
 */
package com.bytedance.ttgame.sdk.module.ui

import android.app.Activity
import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.bytedance.ttgame.gsdk_base_common_ui.R

class BaseDialog @JvmOverloads constructor(activity: Activity, themeResId: Int = R.style.gsdk_base_dialog_style) : LifecycleDialog(activity, themeResId) {

    private lateinit var tvContent: TextView
    private lateinit var btnOk: Button
    /**
     * Set only by the link overload and kept so that dismiss can release it.
     */
    private var clickableSpan: HyperlinkClickableSpan? = null

    init {
        val inflater = LayoutInflater.from(mActivity)
        val contentView = inflater.inflate(R.layout.gsdk_base_dialog, null)
        if (contentView != null) {
            tvContent = contentView.findViewById(R.id.tv_content)
            btnOk = contentView.findViewById(R.id.btn_ok)
            setContentView(contentView)
            setContextViewForAnimation(contentView)
        }
    }

    override fun getRootResId(): Int {
        return R.id.gsdk_base_dialog_background
    }

    fun show(content: String?, listener: OnClickListener?) {
        tvContent.text = content
        btnOk.setOnClickListener {
            // This calls the overridden dismiss below, so the span release also runs on this path.
            dismiss()
            listener?.onClicked()
        }
        showLifecycleDialog()
    }

    fun show(content: String?, okText: String?, listener: OnClickListener?) {
        tvContent.text = content
        if (okText != null) {
            btnOk.text = okText
        }
        btnOk.setOnClickListener {
            dismiss()
            listener?.onClicked()
        }
        showLifecycleDialog()
    }

    fun show(content: String,
             spanContent: String,
             spanTitle: String,
             spanUrl: String,
             clickListener: OnClickListener,
             spanClickListener: OnClickListener) {
        // For content "Read the Terms now" and spanContent "Terms", indexOf gives 9, so characters
        // 9 to 13 become the link. If the phrase is missing, indexOf returns -1, setSpan throws,
        // and the catch leaves the text plain.
        val spanText: Spannable = Spannable.Factory.getInstance().newSpannable(content)
        try {
            clickableSpan = HyperlinkClickableSpan(View.OnClickListener {
                // The listener runs first, then a separate web view dialog opens on top while this
                // one stays shown.
                spanClickListener.onClicked()
                val dialogWebview = BaseDialogWebview(mActivity)
                dialogWebview.show(spanTitle, spanUrl, true, false)
            }, mActivity.resources.getColor(R.color.gsdk_base_color_515050))
            spanText.setSpan(
                clickableSpan,
                content.indexOf(spanContent),
                content.indexOf(spanContent) + spanContent.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        } catch (ignored: Exception) {
        }
        // A transparent highlight keeps the tapped link from showing a selection background.
        tvContent.highlightColor = mActivity.resources.getColor(android.R.color.transparent)
        tvContent.text = spanText
        // Without a movement method the TextView does not pass taps to the clickable span.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        btnOk.setOnClickListener {
            dismiss()
            clickListener.onClicked()
        }
        showLifecycleDialog()
    }


    /**
     * Every button path ends here, so the span is released each time the dialog closes.
     */
    override fun dismiss() {
        dismissLifecycleDialog()
        if (clickableSpan != null) {
            clickableSpan!!.onRelease()
        }
    }


}
