/*
 * Shows one ViewPager page per merchant in the supplied list, with the name, address, distance, a
 * picture and a call button. Pictures load through Universal Image Loader with the options passed
 * to the constructor, and fall back to a bundled drawable. Tapping the phone icon places a call
 * only when the CALL_PHONE permission is granted. Returning POSITION_NONE rebuilds every page
 * after notifyDataSetChanged, so changes to the shared list show then.
 */
package com.galsatix.smartpark.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.DecimalFormatUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.MerchantInfo;
import com.galsatix.smartpark.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SurroundMerchantPagerAdapter extends PagerAdapter {

    private List<MerchantInfo> mMerchantInfoList;
    private GlobalApplication mContext;
    /**
     * May be null, in which case every page uses the placeholder drawable instead of loading a
     * picture.
     */
    private DisplayImageOptions displayImageOptions;
    private Activity mActivity;

    private int mChildCount = 0;


    public SurroundMerchantPagerAdapter(List<MerchantInfo> list, GlobalApplication context, Activity activity
            , DisplayImageOptions displayImageOptions) {
        mMerchantInfoList = list;
        mContext = context;
        mActivity = activity;
        this.displayImageOptions = displayImageOptions;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // One page per merchant; an empty list gives no pages.
        return mMerchantInfoList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(mContext, R.layout.item_merchant, null);
        final MerchantInfo itemMerchant = mMerchantInfoList.get(position);
        ImageView imgviewPic = (ImageView) view.findViewById(R.id.imgview_merchant_info_pic);
        ImageView imgviewTel = (ImageView) view.findViewById(R.id.imgview_merchant_tel_logo);
        TextView tvName = (TextView) view.findViewById(R.id.ralyout_merchant_name);
        TextView tvAddres = (TextView) view.findViewById(R.id.imgview_merchant_addre);
        TextView tvDistance = (TextView) view.findViewById(R.id.imgview_merchant_distance);

        imgviewTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dashes are stripped before building the tel: URI, so "12-34" dials "tel:1234".
                // getMerchantTel() is read at click time.
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + itemMerchant.getMerchantTel().replace("-", "")));
                // ACTION_CALL needs CALL_PHONE, so the package permission is checked first; when
                // it is not granted the tap does nothing.
                boolean permission = (mContext.getPackageManager().checkPermission(
                        Manifest.permission.CALL_PHONE, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED);
                if (permission) {
                    mActivity.startActivity(intent);
                }
            }
        });

        // Concatenating "" turns the value into a String, and a null name shows as the text null.
        tvName.setText(itemMerchant.getMerchantName() + "");
        tvAddres.setText(itemMerchant.getMerchantAddre() + "");
        // Distance is truncated to whole metres: 1500 gives 1.5 to changeOneDecimalPoint with a km
        // suffix, 1000 to 1099 always read as 1km, and 640 shows with an m suffix. The middle
        // branch needs no upper bound because 1100 and up are handled first.
        int distance = Double.valueOf(itemMerchant.getMerchantDistance()).intValue();
        if (distance >= 1100) {
            tvDistance.setText("距您" + DecimalFormatUtils.changeOneDecimalPoint((double) distance / 1000) + "km");
        } else if (distance >= 1000) {
            tvDistance.setText("距您1km");
        } else {
            tvDistance.setText("距您" + distance + "m");
        }

        // The placeholder is used when there is no picture URL or no display options; otherwise
        // ImageLoader fetches the picture into the view.
        if(StringUtils.isEmpty(itemMerchant.getMerchantPic()) || displayImageOptions==null) {
            imgviewPic.setImageResource(R.drawable.ic_merchant_pic);
        }else{
            ImageLoader.getInstance().displayImage(itemMerchant.getMerchantPic(), imgviewPic, displayImageOptions);
        }

        container.addView(view);
        return view;
    }


    @Override
    public void notifyDataSetChanged() {
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged,
        // picking up current list data.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means no adapter state is saved with the pager.
        return null;
    }

}
