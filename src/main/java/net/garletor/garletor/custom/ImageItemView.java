/*
 * Shows one image from a URL with a loading indicator. bindData only stores the URL and click
 * listener, so it must come before loadImage. loadImage sends URLs ending in "gif" to a plain
 * ImageView through Glide. Other URLs are downloaded to a file and handed to a zoomable
 * subsampling view. A long press on whichever view was used opens a save dialog. After a storage
 * permission check on the host BaseActivity, saving fetches the URL again and copies the file into
 * the app download directory.
 */
package net.garletor.garletor.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.common.util.ToastHelper;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import net.garletor.garletor.R;
import net.garletor.garletor.activity.BaseActivity;
import net.garletor.garletor.constant.AppUtils;

public class ImageItemView extends FrameLayout {
    private Context context;
    private LoadingView loadingView;
    private String imageUrl;
    private SubsamplingScaleImageView imageView;
    private ImageView gifView;
    /**
     * Built on the first long press and reused for later ones.
     */
    private AlertDialog saveDialog;
    private DialogInterface.OnClickListener dialogClickListener;
    private OnClickListener clickListener;

    public ImageItemView(@NonNull Context context) {
        this(context, null);
    }

    public ImageItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView runs in the constructor, so the child views exist before bindData or loadImage
     * touch them.
     */
    public ImageItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    public void bindData(String imageUrl, OnClickListener onClickListener) {
        this.imageUrl = imageUrl;
        this.clickListener = onClickListener;
    }

    public void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_img, this, true);
        gifView = findViewById(R.id.vp_iv_normal);
        imageView = findViewById(R.id.vp_iv);
        loadingView = findViewById(R.id.view_loadview);
        loadingView.setColors(Color.TRANSPARENT, Color.WHITE);
    }

    public void loadImage() {
        View view;
        // The suffix check is case-sensitive, so a URL ending in "GIF" takes the file branch.
        if (imageUrl.endsWith("gif")) {
            gifView.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
            loadingView.show();
            view = gifView;
            Glide.with(context).load(imageUrl).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    loadingView.hide();
                    // Returning false lets Glide carry on with its default handling of the target;
                    // the listener only hides the loader.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    loadingView.hide();
                    return false;
                }
            })
                    .into(gifView);
        } else {
            // This branch does not change visibility, so imageView and gifView keep whatever the
            // layout gave them.
            loadingView.show();
            view = imageView;
            // downloadOnly yields the cached file instead of a decoded bitmap, and the scale view
            // reads the image from that file's uri.
            Glide.with(context).load(imageUrl).downloadOnly(new SimpleTarget<File>() {

                @Override
                public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                    loadingView.hide();
                    Uri uri = Uri.fromFile(resource);
                    imageView.setImage(ImageSource.uri(uri));
                }
            });
        }
        // The click and long-press listeners go only on the view chosen above.
        view.setOnClickListener(clickListener);

        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (saveDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("保存图片");
                    dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // context is cast to BaseActivity, so this view needs a
                                    // BaseActivity context. When permission is denied, the request
                                    // is made and nothing is saved; the user has to choose save
                                    // again after granting it.
                                    if (((BaseActivity) context).isStoragePermissionDenied()) {
                                        ((BaseActivity) context).requestStoragePermission();//申请权限
                                        return;
                                    }
                                    saveToAlbum(imageUrl);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    saveDialog.cancel();
                                    break;
                            }
                        }
                    };
                    builder.setPositiveButton("保存", dialogClickListener);
                    builder.setNegativeButton("取消", dialogClickListener);
                    saveDialog = builder.create();
                }
                saveDialog.show();
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * Fetches the URL again through Glide as a file, then copies it under a name made of the
     * current time in milliseconds plus the extension taken from the URL.
     */
    public void saveToAlbum(String url) {
        Glide.with(context).load(url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                // The extension is the text after the last dot of the url's last part. "x.png"
                // gives "png", but "x.png?w=1" gives "png?w=1". A last part with no dot keeps
                // "jpg".
                String[] sp = url.substring(url.lastIndexOf('/') + 1).split("\\.");
                String fileType = "jpg";

                if (sp != null && sp.length > 1) {
                    fileType = sp[sp.length - 1];
                }
                File appDir = new File(AppUtils.appDownloadDir);
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                // Only failure is reported here; the success toast and the media scan happen
                // inside copyFile.
                if (!copyFile(resource.getAbsolutePath(), AppUtils.appDownloadDir + File.separator + System.currentTimeMillis() + "." + fileType)) {
                    ToastHelper.show(context, "保存失败");
                }
            }
        });
    }

    /**
     * Returns false without writing when the source is missing, not a regular file, or unreadable,
     * and also when any exception occurs during the copy. On success it shows a toast and asks the
     * media scanner to index the new file.
     */
    public boolean copyFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            if (!oldFile.exists() || !oldFile.isFile() || !oldFile.canRead()) {
                return false;
            }
            File newFile = new File(newPath);
            if (!newFile.exists()) {
                newFile.createNewFile();
            }
            FileInputStream fileInputStream = new FileInputStream(oldPath);
            FileOutputStream fileOutputStream = new FileOutputStream(newPath);
            // Copies in 1024-byte chunks, writing only byteread bytes each time, so a short final
            // chunk (say 300 bytes of a 2348-byte file) is written at its true length.
            byte[] buffer = new byte[1024];
            int byteread = 0;
            while (-1 != (byteread = fileInputStream.read(buffer))) {
                fileOutputStream.write(buffer, 0, byteread);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            ToastHelper.showLong(context, "保存成功 路径：Download/憶创坊");
            Uri uri = Uri.fromFile(newFile);
            // The scan broadcast lets gallery apps see the new file without a rescan of the whole
            // storage.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
