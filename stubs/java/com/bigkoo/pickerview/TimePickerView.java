/*
 * The Builder only stores settings; build() passes it to the private constructor, which creates
 * the DatePicker and the AlertDialog at once, and show() then shows that same dialog.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the com.bigkoo.pickerview library: a dialog holding Android's DatePicker, set to
 * the given date and range; its submit button hands the picked day (at midnight) and the picker
 * view to the OnTimeSelectListener, its cancel button closes it. Of the builder's styling only
 * the button texts, the background colour and outside-cancelable are applied; the others are
 * accepted for the caller and have no effect here (the DatePicker has no title, labels or wheel
 * offsets, and picks year, month and day).
 */
public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final AlertDialog dialog;

    private TimePickerView(final Builder b) {
        final DatePicker picker = new DatePicker(b.context);
        picker.setBackgroundColor(b.bgColor);
        if (b.startDate != null) {
            picker.setMinDate(b.startDate.getTimeInMillis());
        }
        if (b.endDate != null) {
            picker.setMaxDate(b.endDate.getTimeInMillis());
        }
        Calendar date = b.date != null ? b.date : Calendar.getInstance();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog = new AlertDialog.Builder(b.context)
                .setView(picker)
                .setNegativeButton(b.cancelText, null)
                .setPositiveButton(b.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        b.listener.onTimeSelect(picked.getTime(), picker);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(b.outSideCancelable);
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private String cancelText = "Cancel";
        private String submitText = "OK";
        private boolean outSideCancelable = true;
        private int bgColor = 0xFFFFFFFF;
        private Calendar date, startDate, endDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * The flags are ignored here. In the library, the six flags choose which of the year,
         * month, day, hour, minute and second wheels are shown. This dialog always picks year,
         * month and day.
         */
        public Builder setType(boolean[] type) {
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setTitleSize(int size) {
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setSubmitColor(int color) {
            return this;
        }

        public Builder setCancelColor(int color) {
            return this;
        }

        public Builder setTitleBgColor(int color) {
            return this;
        }

        public Builder setBgColor(int color) {
            this.bgColor = color;
            return this;
        }

        public Builder setTextXOffset(int year, int month, int day, int hours, int minutes, int seconds) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String minutes, String seconds) {
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder isDialog(boolean dialog) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
