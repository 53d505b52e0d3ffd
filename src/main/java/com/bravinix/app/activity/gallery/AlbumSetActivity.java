/*
 * Shows the image buckets from AlbumHelper as a three-column grid of album covers. initData reads
 * the buckets and builds one AlbumSetTexture per bucket with its grid position and cover paths.
 * initView then binds that list to the GridView through AlbumSetAdapter. Tapping a cell opens
 * AlbumPageActivity with that bucket's images. Textures are built in bucket order, so a grid
 * position indexes both lists.
 */
package com.bravinix.app.activity.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.mateGroups.multiplePics.AlbumHelper;
import com.bravinix.app.activity.mateGroups.multiplePics.ImageBucket;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.adapter.ImageLoaderAdapter;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.bravinix.app.listener.ImageLoaderOnScrollListener;
import com.bravinix.app.utils.setting.DefaultBitmap;
import com.bravinix.app.view.LocalImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlbumSetActivity extends ReturnActivity implements AdapterView.OnItemClickListener{

    public static final String EXTRA_IMAGE_LIST = "imagelist";

    private GridView gridView;

    private int width;

    private SurfaceHolder holder;

    private AlbumHelper helper;

    private List<ImageBucket> dataList;

    private List<AlbumSetTexture> albumSetTextures;

    private AlbumSetAdapter adapter;

    private LocalRequest localRequest;

    private AlbumSetSurfaceView surfaceView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择相册");
        setContentView(R.layout.activity_gallery);

        // initData must come first: initView uses the GridView and the texture list that it sets.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebinds the visible cells each time the screen comes back to the front.
        adapter.notifyDataSetChanged();
    }

    /**
     * Each bucket must hold at least one image, since its first item supplies the cover path and
     * thumbnail. Cells are laid out left to right with 5 px gaps.
     */
    public void initData(){

        gridView = (GridView) findViewById(R.id.gallery);

        localRequest=LocalRequest.getInstance();

        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());

        dataList = helper.getImagesBucketList(false);

        albumSetTextures =new ArrayList<AlbumSetTexture>();

        Iterator<ImageBucket> iterator=dataList.iterator();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int contentWidth=dm.widthPixels;
        int contentHeight=dm.heightPixels;

        int leftSpacing=5;
        int rightSpacing=5;
        int topSpacing=5;

        int x=leftSpacing;
        int y=topSpacing;

        //边距
        this.width=(contentWidth-leftSpacing-rightSpacing*3)/3;//每张图长宽
        int background=-1;

        int j=0;

        // Cells are width by width pixels; a 1080 px wide screen gives (1080 - 5 - 15) / 3 = 353.
        gridView.setColumnWidth(width);
        while(iterator.hasNext()){
            ImageBucket imageBucket=iterator.next();

            AlbumSetTexture albumSetTexture=new AlbumSetTexture(x,y,width,width,contentWidth,contentHeight,background,null,true,
                    imageBucket.imageList.get(0).imagePath,imageBucket.count,imageBucket.bucketName,imageBucket.imageList.get(0).thumbnailPath,null);

            albumSetTexture.defaultBitmap=12;
            albumSetTexture.errorBitmap=13;
            albumSetTextures.add(albumSetTexture);

            j++;
            x+=width+rightSpacing;

            // With 1080 px, x runs 5, 363, 721. After the third cell x is 1079, and 1079 + 353
            // passes the width, so the row wraps to x 5 and y grows by 358.
            if(x+width>=contentWidth){
                x=leftSpacing;
                y+=topSpacing+width;
            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//第二个界面传过来的result值
        // Request code 0 matches onItemClick; RESULT_OK from the album page closes this screen
        // too, and any other result keeps it open.
        switch (requestCode){
            case 0:
                if(resultCode==RESULT_OK){
                    finish();
                }
                break;
            default:break;
        }
    }

    public void initView(){
        adapter=new AlbumSetAdapter(this, MediaCacheUtil.Cache.getInstance());
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(new ImageLoaderOnScrollListener(adapter));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //跳转到预览界面
        Intent intent=new Intent();
        intent.setClass(this,AlbumPageActivity.class);

        // The bucket's list travels as a Serializable extra, so the receiver reads it back under
        // EXTRA_IMAGE_LIST.
        intent.putExtra(EXTRA_IMAGE_LIST,(Serializable)dataList.get(position).imageList);

        startActivityForResult(intent,0);
    }

    /**
     * Serves albumSetTextures to the grid and loads each cover through the shared media cache and
     * the LocalRequest instance.
     */
    public class AlbumSetAdapter extends ImageLoaderAdapter{

        private MediaCacheUtil.Cache cache;

        private Context context;

        public AlbumSetAdapter(Context context,MediaCacheUtil.Cache cache){
            this.cache=cache;
            this.context=context;
        }

        @Override
        public int getCount() {
            return albumSetTextures.size();
        }

        @Override
        public Object getItem(int position) {
            return albumSetTextures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;

            // A new row is inflated once, forced to a width-by-width square, and keeps its child
            // views in a Holder tag so that reused rows skip findViewById.
            if(convertView==null){
                convertView= LayoutInflater.from(context).inflate(R.layout.activity_gallery_item,null);
                holder=new Holder();
                holder.frameLayout=(FrameLayout)convertView.findViewById(R.id.tag);
                holder.imageView=(LocalImageView)convertView.findViewById(R.id.img);
                holder.name=(TextView)convertView.findViewById(R.id.name);
                AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(width,width);
                convertView.setLayoutParams(layoutParams);

                // The caption strip sits on the bottom edge and is a tenth of the cell's height.
                RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(width,width/10);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                holder.frameLayout.setLayoutParams(lp);

                convertView.setTag(holder);
            }else{
                holder=(Holder)convertView.getTag();
            }
            AlbumSetTexture texture=albumSetTextures.get(position);

            // The caption shows the bucket name followed by its image count.
            holder.name.setText(texture.name+" "+texture.count);

            // While the adapter reports that images should not load, the placeholder is shown and
            // no cover request is made.
            if(!isLoadImages()){
                holder.imageView.setImageBitmap(DefaultBitmap.getBitmap(12));
            }else {
                // Requests the cover at cell size, width by width pixels.
                holder.imageView.setImageUrl(texture.url,cache,localRequest,width,width);
            }
            return convertView;
        }
    }

    public static class Holder{
        public LocalImageView imageView;
        public FrameLayout frameLayout;
        public TextView name;
    }


}
