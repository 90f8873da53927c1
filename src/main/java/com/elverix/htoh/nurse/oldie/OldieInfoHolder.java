/*
 * Builds a summary view for one elderly person: the constructor inflates the layout once and
 * caches a head image and five text views. fillData shows the record's photo, name, care level and
 * number, and fillRelation separately shows one contact's name and phone, so the two can be called
 * at different times on the same view. getView always returns the one inflated view.
 */
package com.elverix.htoh.nurse.oldie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrefen.healson.util.StrUtils;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.utils.ImgUtils;

/**
 * 老人基本信息的holder
 */
public class OldieInfoHolder {
    private Context context;
    private View view;
    private ImageView headImage;
    private TextView oldieNameText,careLevelText,oldieSeqNOText;
    private TextView contactNameText,contactTelText;

    public OldieInfoHolder(Context context) {
        this.context = context;
        // Inflated with no parent, so the caller attaches the view itself.
        view=LayoutInflater.from(context).inflate(R.layout.holder_oldie_info,null,false);
        headImage=(ImageView) view.findViewById(R.id.iv_oldie_head);
        oldieNameText=(TextView) view.findViewById(R.id.tv_oldie_name);
        careLevelText=(TextView) view.findViewById(R.id.tv_care_level);
        oldieSeqNOText=(TextView) view.findViewById(R.id.tv_oldie_seqNO);
        contactNameText=(TextView) view.findViewById(R.id.tv_contact_name);
        contactTelText=(TextView) view.findViewById(R.id.tv_contact_tel);
    }

    /**
     * Unlike fillRelation, there is no null check here: the record passed in must not be null.
     */
    public void fillData(OldieBaseInfoDto infoDto) {
        // A photo URL is loaded through ImgUtils; without one a default head icon is picked by
        // sex.
        if(infoDto.getHeadPhotoURL()!=null){
            ImgUtils.display(infoDto.getHeadPhotoURL(), headImage);
        }else{
            // Sex 1 picks the female icon; any other value picks the male icon.
            if(infoDto.getSex()==1){
                headImage.setImageResource(R.drawable.icon_head_oldie_female);
            }else{
                headImage.setImageResource(R.drawable.icon_head_oldie_male);
            }
        }
        oldieNameText.setText(StrUtils.defIfNull(infoDto.getName(),""));
        // The care level and number carry fixed labels, so an empty field still shows its label.
        careLevelText.setText("护理级别："+StrUtils.defIfNull(infoDto.getCareLevel(),""));
        oldieSeqNOText.setText("老人编号："+StrUtils.defIfNull(infoDto.getSeqNO(),""));
    }

    public void fillRelation(OldieRelationDto relationDto){
        // A null contact leaves the contact texts as they were, keeping any earlier value or the
        // layout default.
        if(relationDto!=null){
            contactNameText.setText(StrUtils.defIfNull(relationDto.getName(),""));
            contactTelText.setText(StrUtils.defIfNull(relationDto.getTelephone(),""));
        }
    }

    public View getView() {
        return view;
    }

}
