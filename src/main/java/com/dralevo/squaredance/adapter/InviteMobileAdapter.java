/*
 * Binds phone contacts to adapter_invite_mobile rows that show the display name and phone number.
 * initHolder caches the two text views on the holder, and bindHolder reads them back by the same
 * ids to fill in the contact at the given position.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.bean.PhoneContact;

import java.util.List;

public class InviteMobileAdapter extends BaseListAdapter<PhoneContact> {
    
    public InviteMobileAdapter(Context context, List<PhoneContact> dataList) {
        super(context, dataList, R.layout.adapter_invite_mobile);
    }
    
    @Override
    public void initHolder(CommonViewHolder viewHolder) {
        viewHolder.cacheView(R.id.tv_nick);
        viewHolder.cacheView(R.id.tv_mobile);
    }
    
    @Override
    public void bindHolder(CommonViewHolder viewHolder, int position) {
        PhoneContact contact = getItem(position);
        viewHolder.findTextView(R.id.tv_nick).setText(contact.displayName);
        viewHolder.findTextView(R.id.tv_mobile).setText(contact.phoneNumber);
    }
}
