/*
 * ListView adapter that lists the partners from AdPartnerManager, taking the list once at
 * construction without fetching it again. Each row shows the partner name, its SDK version and its
 * state (banned, ready to use or not initialized), each with its own text color. A checkbox icon
 * shows whether the partner's debug switch is on. Rows are recycled through a ViewHolder stored as
 * the view's tag.
 */
package com.velsavan.ad.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.partner.PartnerInstance;

import java.util.List;

public class PartnerListAdapter extends BaseAdapter {
    public List<PartnerInstance> partners;
    public AdPartnerManager partnerManager;
    public LayoutInflater inflater;

    public PartnerListAdapter(Context context){
        inflater = LayoutInflater.from(context);
        partnerManager = AdManager.getInstance().getPartnerManager();
        partners = partnerManager.getAllPartners();

    }
    @Override
    public int getCount() {
        // A null list yields zero rows.
        return partners != null ? partners.size() : 0;
    }

    @Override
    public PartnerInstance getItem(int position) {
        return partners != null ? partners.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when no recycled one is given; the holder is kept in the tag for
        // reuse.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_partner, parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        PartnerInstance partnerInstance = getItem(position);
        if (partnerInstance != null) {

            String name = partnerInstance.getPartnerName();
            String verStr = partnerInstance.getSDKVersion();

            String text = String.format("%s", name) + " - " + verStr;

            // The color is reset on every bind because a recycled row may still be red or green.
            holder.nameView.setTextColor(holder.defaultColor);


            if(partnerInstance != null){
                // Banned is checked first, so a partner that is both banned and ready shows as
                // banned, with the device name appended.
                if(partnerInstance.getIsBanned()){
                    text += String.format(" - banned (%s)", Build.DEVICE );
                    holder.nameView.setTextColor(Color.RED);

                }else if(partnerInstance.getIsReadyToUse()){
                    text += " - ready to use";
                    holder.nameView.setTextColor(Color.GREEN);
                }else{
                    text += " - not initialized";
                }
            }else{
                text += " - unregistered";

            }
            holder.nameView.setText(text);

            // 显示基于开关开启的Partner
            if(partnerManager.getPartnerDebugSwitch().isEnabled(partnerInstance.getPartnerName())){
                holder.enabledImageView.setImageResource(R.drawable.ic_partner_check_box_on);
            }else{
                holder.enabledImageView.setImageResource(R.drawable.ic_partner_check_box_normal);
            }
        }else {
            // An empty slot clears both the text and the icon of the recycled row.
            holder.nameView.setText("");
            holder.enabledImageView.setImageResource(R.drawable.ic_partner_check_box_normal);
        }
        return convertView;
    }

    public class ViewHolder{
        public TextView nameView;
        public ImageView enabledImageView;
        // The layout's own color, kept before a row is colored red or green.
        public int defaultColor;

        public ViewHolder(View rootView){
            this.nameView = rootView.findViewById(R.id.name);
            this.defaultColor = this.nameView.getTextColors().getDefaultColor();
            this.enabledImageView = rootView.findViewById(R.id.enabled_image_view);
        }
    }
}
