/*
 * Shows a friend's avatar in an ImageView. The file is read from a disk cache directory when it
 * exists; otherwise it is fetched with a Volley ImageRequest and saved into that directory. The
 * directory is on external storage when that is mounted and under the app's files directory when
 * it is not. DownloadManager records each pending fetch by file path, so repeated calls during a
 * fetch do not queue a second request, and the entry is removed after success or an error. The
 * shape argument 0, 1 or 2 shows the image as it is, as a circle, or with rounded corners.
 */
package com.bravinix.app.backGroundService.androidpn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.bravinix.app.activity.R;
import com.bravinix.app.backGroundService.androidpn.model.Friendship;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.bravinix.app.data.Constants;
import com.bravinix.app.net.RequestManager;
import com.bravinix.app.utils.BitmapUtils;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.utils.setting.CircleBitmap;
import com.bravinix.app.utils.setting.RoundBitmap;

import java.io.File;

public class GetFriendHeadHelp {

    /**
     * These values match the switch cases 0, 1 and 2; any other type sets no image at all.
     */
    public static int ORIGINAL = 0;
    public static int CIRCLE = 1;
    public static int ROUND = 2;


    private static GetFriendHeadHelp getFriendHeadHelp;
    FriendsHelp friendsHelp;
    Context context;
    File destDir;
    /**
     * Holds the shape from the latest call; only ImageRequestCallBack's constructor reads it.
     */
    int type = ORIGINAL;

    /**
     * Creates the cache directory if it is missing; the result of mkdirs is not checked.
     */
    private GetFriendHeadHelp(Context mContext){
        context = mContext;
        friendsHelp = FriendsHelp.getInstance(mContext);

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            destDir = new File(Constants.FRIEND_HEAD_EXACTLY_SAVE_PATH_IN_SDCARD);
        }else {
            destDir = new File(context.getFilesDir().getPath() + "/scnu/photo/friendHeadCache");
        }
        if (!destDir.exists())
            destDir.mkdirs();
    }

    /**
     * The first context passed is kept for the life of the singleton.
     */
    public static synchronized GetFriendHeadHelp getInstance(Context mContext){
        if (getFriendHeadHelp == null)
            getFriendHeadHelp = new GetFriendHeadHelp(mContext);
        return getFriendHeadHelp;
    }

    public void getFriendHeadPic(final ImageView head, final Friendship friendship, int type){
        // type is a field on the shared instance; the callback copies it when created, so it keeps
        // the value from the call that started the request.
        this.type = type;
        if (friendship != null){
            if (friendship.getAvatar() == null || friendship.getAvatar().equals("")){
                head.setImageResource(R.drawable.im_avatar_default);
            }else{
                // Takes the file name from the text between the last '/' and the last '!', or up
                // to the end when there is no '!'; for example "/img/abc.jpg!s" gives "abc.jpg".
                int start = friendship.getAvatar().lastIndexOf("/")+1;
                int end = friendship.getAvatar().lastIndexOf("!");
                if (end == -1)
                    end = friendship.getAvatar().length();
                String avatarName = friendship.getAvatar().substring(start, end);
                File diskAvatarFile = new File(destDir.getPath() + "/" +avatarName);
                if (diskAvatarFile.exists()){
                    // A cached file is shaped and shown right away on the calling thread.
                    Bitmap bitmap = BitmapUtils.getLoacalBitmap(diskAvatarFile.getPath());
                    switch (type) {
                        case 0:
                            head.setImageBitmap(bitmap);
                            break;
                        case 1:
                            head.setImageBitmap(CircleBitmap.getcircleBitmap(bitmap));
                            break;
                        case 2:
                            head.setImageBitmap(RoundBitmap.getRoundBitmap(bitmap));
                            break;
                    }
                }else{
                    if (!DownloadManager.getInstance().contains(diskAvatarFile.getPath())){
                        // Asks Volley for a bitmap no larger than 250 by 250 pixels in ARGB_8888.
                        ImageRequest imgRequest = new ImageRequest(NetImg.addDomain(
                                friendship.getAvatar()), new ImageRequestCallBack(head, friendship,
                                diskAvatarFile, context), 250, 250,
                                Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Dropping the path lets a later call try the download again.
                                Log.e("com.bravinix.volley.error", error.toString());
                                DownloadManager.getInstance().remove(diskAvatarFile.getPath());
                            }
                        });

                        RequestQueue mRequestQueue = RequestManager.getRequestQueue();
                        mRequestQueue.add(imgRequest);
                        // The handler is stored as null, so DownloadManager.release only drops
                        // this entry and never cancels the Volley request.
                        DownloadManager.getInstance().add(diskAvatarFile.getPath(), null);
                    }
                }
            }
        }
    }

    /**
     * Holds the view, the friendship and the target file for one request, and copies the shape
     * from the shared field when it is built.
     */
    class ImageRequestCallBack implements Response.Listener<Bitmap>{
        ImageView head;
        Friendship friendship;
        File diskAvatarFile;
        int type;

        ImageRequestCallBack(ImageView head, Friendship friendship, File diskAvatarFile, Context context) {
            this.type = GetFriendHeadHelp.this.type;
            this.head = head;
            this.friendship = friendship;
            this.diskAvatarFile = diskAvatarFile;
        }

        @Override
        public void onResponse(Bitmap bitmap) {
            switch (type){
                case 0:
                    head.setImageBitmap(bitmap);
                    break;
                case 1:
                    head.setImageBitmap(CircleBitmap.getcircleBitmap(bitmap));
                    break;
                case 2:
                    head.setImageBitmap(RoundBitmap.getRoundBitmap(bitmap));
                    break;
            }

            // The bitmap saved to disk is the unshaped one, so a cached file can be shown later in
            // any of the three shapes.
            BitmapUtils.saveBitmap2file(bitmap, diskAvatarFile);
            DownloadManager.getInstance().remove(diskAvatarFile.getPath());
        }
    }
}
