/*
 * A LinearLayout shell for the partner detail screen; its constructor ignores cour and partner.
 */
package com.vellerix.cm.partner;

import android.widget.LinearLayout;

import com.vellerix.cm.app.MainDO;

final class ViewAddr extends LinearLayout {
    public ViewAddr(ActPartnerDetail owner, MainDO cour, BeanPartner partner) {
        super(owner);
    }

}
