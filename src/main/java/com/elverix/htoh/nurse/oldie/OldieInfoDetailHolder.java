/*
 * Builds the header view for the detail page: the constructor inflates the layout once and caches
 * its seven text views, fillData writes a record's fields into them, and getView hands out the
 * same inflated view every time. Sex is stored as a number and turned into a display word by
 * getSexStr.
 */
package com.elverix.htoh.nurse.oldie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrefen.healson.util.StrUtils;
import com.elverix.htoh.nurse.R;

/**
 * 老人基本信息的holder
 */
public class OldieInfoDetailHolder {
    private Context context;
    private View view;
    private TextView oldieNameText,careLevelText,oldieSeqNOText;
    private TextView sexText,birthdayText,idCardText,lunarBirthdayText;

    public OldieInfoDetailHolder(Context context) {
        this.context = context;
        // Inflated with no parent, so the caller decides where it is attached, such as a ListView
        // header.
        view=LayoutInflater.from(context).inflate(R.layout.holder_oldie_info_detail,null,false);
        oldieNameText=(TextView) view.findViewById(R.id.tv_name);
        careLevelText=(TextView) view.findViewById(R.id.tv_care_level);
        oldieSeqNOText=(TextView) view.findViewById(R.id.tv_seqNO);
        sexText=(TextView) view.findViewById(R.id.tv_sex);
        birthdayText=(TextView) view.findViewById(R.id.tv_birthday);
        idCardText=(TextView) view.findViewById(R.id.tv_idCard);
        lunarBirthdayText=(TextView) view.findViewById(R.id.tv_lunarBirthday);
    }

    public void fillData(OldieBaseInfoDto infoDto) {
        // A null record leaves every text at its layout default instead of failing.
        if(infoDto!=null){
            oldieNameText.setText(StrUtils.defIfNull(infoDto.getName(),""));
            careLevelText.setText(StrUtils.defIfNull(infoDto.getCareLevel(),""));
            oldieSeqNOText.setText(StrUtils.defIfNull(infoDto.getSeqNO(),""));
            // Uses an empty default, so an unknown or null sex shows blank.
            sexText.setText(getSexStr(infoDto.getSex(),""));
            idCardText.setText(StrUtils.defIfNull(infoDto.getIdNO(),""));
            birthdayText.setText(StrUtils.defIfNull(infoDto.getBirthday(),""));
            lunarBirthdayText.setText(StrUtils.defIfNull(infoDto.getLunarBirthday(),""));
        }
    }

    public View getView() {
        return view;
    }

    /**
     * Maps 0 to 男 and 1 to 女; null or any other value returns def unchanged, so sex 2 with def ""
     * yields "".
     */
    private String getSexStr(Integer sex,String def){
        if(sex!=null){
            if(sex==0) def="男";
            else if(sex==1) def="女";
        }
        return def;
    }
}
