/*
 * Shows a swipeable run of help images in a ViewPager, one page per entry in resource. The inner
 * adapter builds each page when asked: it inflates item_guide, sets the image for that position
 * and sizes a close button. The button is shown only on the last page, and tapping it finishes the
 * activity. Each page is added to the container when it is created and removed when it is
 * destroyed, and the view itself serves as the page key.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;

public class GuideActivity extends BaseActivity {


    private ViewPager viewPager;
    /**
     * Page images in display order; the array length is the page count, and its last index decides
     * which page shows the close button.
     */
    private int[] resource = {R.drawable.login_help1, R.drawable.login_help2, R.drawable.login_help3};

    @Override
    protected void initParams() {

    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        //初始化viewPage的适配器
        viewPager.setAdapter(new GuideAdapter());
    }

    @Override
    protected void resetViewSize() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

    }


    private class GuideAdapter extends PagerAdapter{



        /**
         *返回容器里面条目的总个数
         *如果返回值为0，不显示任何条目，
         */
        @Override
        public int getCount() {
            return resource.length;
        }


        /**
         * 用于判断当前的view是否是从Adapter的instantiatewItem（）方法里面返回的对象
         * 决定界面更新的。
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the inflated view itself as the page object, so a view
            // matches only when it is that same object.
            if (view == (View)o) {
                return true;
            }
            return false;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object here is the view that instantiateItem added, so removing it undoes that
            // add.
            container.removeView((View)object);
        }


        /**
         * 在适配器当中返回一个view对象，作为Viewpage中加载条目使用
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with a null parent because container.addView below attaches it.
            View view = View.inflate(GuideActivity.this,R.layout.item_guide,null);
            ImageView imageView = view.findViewById(R.id.iv_item_guide);
            imageView.setBackgroundResource(resource[position]);
            Button btnClose = view.findViewById(R.id.btn_close);
            RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) btnClose.getLayoutParams();
            // Button width, height and bottom margin come from DensityUtil for the values 360, 88
            // and 150, and the text size for 36.
            btnLayoutParams.width = DensityUtil.getScaleH(mInstance,360);
            btnLayoutParams.height = DensityUtil.getScaleH(mInstance,88);
            btnLayoutParams.bottomMargin = DensityUtil.getScaleH(mInstance,150);
            btnClose.setLayoutParams(btnLayoutParams);
            btnClose.setTextSize(DensityUtil.getScaleFont(mInstance,36));

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            //最后一个显示点击进去按钮
            btnClose.setVisibility(View.INVISIBLE);
            // Every page first hides the button, whatever the layout's default. With three images,
            // only position 2 makes it visible.
            if (position == resource.length - 1) {
                btnClose.setVisibility(View.VISIBLE);
            }



            //将条目添加到容器当中
            container.addView(view);
            // Returning the view makes it the key that isViewFromObject compares against.
            return view;

        }
    }
}
