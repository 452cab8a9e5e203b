/*
 * Builds a two-button confirm dialog: the constructor inflates the cancelable layout, caches its
 * text views and buttons, and routes dialog cancellation to whichever cancel listener was last
 * passed in. Each show overload fills the text, binds OK and Cancel so they dismiss the dialog and
 * then call their listener, and displays it. The overloads that take button labels set those
 * labels first and then delegate to the plain ones.
 */
package com.bytedance.ttgame.sdk.module.ui

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.bytedance.ttgame.gsdk_base_common_ui.R

import timber.log.Timber

abstract class AbstractBaseDialogCancelable(activity: Activity, isWarning: Boolean = false, themeResId: Int = R.style.gsdk_base_dialog_style) :
    LifecycleDialog(activity, themeResId) {
    private val TAG = "BaseDialogCancelable"

    private lateinit var tvContent: TextView
    private lateinit var tvAdditionalContent: TextView
    private lateinit var btnOk: Button
    private lateinit var btnCancel: Button
    /**
     * Set by every show call and read by the cancel hook below, so cancelling without a button
     * reaches the same callback as the Cancel button.
     */
    private var cancelListener: OnClickListener? = null

    init {
        val inflater = LayoutInflater.from(mActivity)
        val contentView = inflater.inflate(R.layout.gsdk_base_dialog_cancelable, null)
        // The lateinit views are assigned only inside this branch, so every show overload depends
        // on it having run.
        if (contentView != null) {
            tvContent = contentView.findViewById(R.id.tv_content)
            tvAdditionalContent = contentView.findViewById(R.id.tv_additional_content)
            btnOk = contentView.findViewById(R.id.btn_ok)
            // A warning dialog swaps only the OK button background; otherwise the layout's own
            // background stays.
            if(isWarning) {
                btnOk.background=activity.resources.getDrawable(R.drawable.selector_button_ok_warning)
            }
            btnCancel = contentView.findViewById(R.id.btn_cancel)
            setContentView(contentView)
            setContextViewForAnimation(contentView)
            setOnCancelListener {
                Timber.tag(TAG).d("setOnCancelListener onCancel")
                cancelListener?.onClicked()
            }
        }
    }

    fun show(
        content: String?,
        okListener: OnClickListener,
        cancelListener: OnClickListener
    ) {
        // This must be stored before showing so that a cancel reaches this listener and not one
        // from an earlier call.
        this.cancelListener = cancelListener
        tvContent.text = content
        btnOk.setOnClickListener {
            // The dialog is dismissed before the listener runs, so the callback sees it already
            // closing.
            dismissLifecycleDialog()
            okListener.onClicked()
        }
        btnCancel.setOnClickListener {
            dismissLifecycleDialog()
            cancelListener.onClicked()
        }
        showLifecycleDialog()
    }


    fun show(
        title: String?,
        content: String?,
        okListener: OnClickListener,
        cancelListener: OnClickListener
    ) {
        this.cancelListener = cancelListener
        tvContent.text = title
        tvAdditionalContent.text = content
        // The content-only overloads never hide this view again, so on a reused instance the extra
        // text stays visible.
        tvAdditionalContent.visibility = View.VISIBLE
        btnOk.setOnClickListener {
            dismissLifecycleDialog()
            okListener.onClicked()
        }
        btnCancel.setOnClickListener {
            dismissLifecycleDialog()
            cancelListener.onClicked()
        }
        showLifecycleDialog()
    }

    /**
     * 可自定义文字按钮
     */
    fun show(
        content: String?,
        okText: String?,
        cancelText: String?,
        okListener: OnClickListener,
        cancelListener: OnClickListener
    ) {
        // A null label leaves the current text, which may be the layout default or a label set by
        // an earlier call.
        okText?.let { btnOk.text = okText }
        cancelText?.let { btnCancel.text = cancelText }
        show(content, okListener, cancelListener)
    }

    fun show(
        title: String?,
        content: String?,
        okText: String?,
        cancelText: String?,
        okListener: OnClickListener,
        cancelListener: OnClickListener
    ) {
        okText?.let { btnOk.text = okText }
        cancelText?.let { btnCancel.text = cancelText }
        show(title, content, okListener, cancelListener)
    }


    /**
     * Supplies the background view id as the dialog's root.
     */
    override fun getRootResId(): Int {
        return R.id.gsdk_base_dialog_background
    }
}
