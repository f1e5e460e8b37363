/*
 * Shows a list of downloadable stories, each row with a cover, title, author and a progress bar
 * that also acts as the download or pause button. The constructor registers a global listener with
 * the DownloadService singleton. Its callbacks post RefreshTask objects to a main-thread Handler,
 * which find the row's DTO by id, copy the status and sizes into it, and schedule one
 * notifyDataSetChanged. getView reads those DTO fields to choose the bar's state. onClick switches
 * a row between status 192 and 193, stopping or starting the download and recording the pause or
 * resume in DownloadDBService.
 */
package com.ixririo.mystorys.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.app.util.RunnableExecutor;
import com.jh.common.download.DownloadService;
import com.jh.common.download.GlobalDownLoadListener;
import com.jh.common.login.ILoginService;
import com.ixririo.mystorys.view.TextProgressBar;
import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.ixririo.publiccomponent.db.DownloadDBService;
import com.ixririo.publiccomponent.entity.MyDowloadStoryDTO;
import com.ixririo.publiccomponent.filetransfer.TransferManager;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.refreshable.NetValidDialog;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.MyImageView;
import com.pelmedor.commonlib.R;

import java.util.List;

public class MyDownloadStoryAdapter extends MVPBaseAdapter implements
        View.OnClickListener {
    /**
     * Max value for every row's progress bar, set in findAndCacheViews; getView computes
     * percentages out of 100 to match it.
     */
    private static final int DOWNLOAD_PROGRESS_MAX = 100;
    /**
     * Width and height requested for each cover thumbnail URL.
     */
    private static final int ICON_SIZE = 160;

    private LayoutInflater inflater;

    /**
     * Static so that the static ViewHolder.findAndCacheViews can read resources through it; each
     * constructor call replaces it, so all instances share the most recent context.
     */
    private static Context mContext;

    private List<MyDowloadStoryDTO> mDownloadList;

    /**
     * Registered in the constructor; cancelListener must pass this same instance to
     * removeGlobalListener.
     */
    public GlobalDownLoadListener listener;

    /**
     * All DTO changes and list redraws run through this main-looper handler, so listener callbacks
     * from any thread never touch the list or views directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private RunnableExecutor executor = new RunnableExecutor(5);

    /**
     * Posted after each DTO update; RefreshTask removes any pending copy before posting, so a
     * burst of progress events yields one redraw.
     */
    private Runnable refreshData = new Runnable() {

        @Override
        public void run() {
            MyDownloadStoryAdapter.this.notifyDataSetChanged();
        }
    };

    public MyDownloadStoryAdapter(Context context, List<MyDowloadStoryDTO> list) {
        mContext = context;
        mDownloadList = list;
        inflater = LayoutInflater.from(mContext);

        listener = new GlobalDownLoadListener() {

            @Override
            public void success(String url_or_Guid, String fileSavePosition) {
                // Completion posts status 200 with zero sizes; isDownloadComplete still reports
                // the item complete because it checks status 200 before the sizes.
                handler.post(new RefreshTask(url_or_Guid, 200, 0L, 0L));
            }

            @Override
            public void setDownloadedSize(String url_or_Guid, float downloadedSize,
                                          float allSize) {
                // The float sizes are cast to long, dropping any fraction; total comes before
                // downloaded to match the RefreshTask constructor.
                handler.post(new RefreshTask(url_or_Guid, 192, (long) allSize,
                        (long) downloadedSize));
            }

            /**
             * 下载失败
             */
            @Override
            public void failed(String url_or_Guid, Exception error) {
                LogUtils.getInst().logD("downNoNet", "我已经失败了");
                // Failure posts 491 with zero sizes, which getView draws as the download label at
                // 0 percent.
                handler.post(new RefreshTask(url_or_Guid, 491, 0L, 0L));
            }

            // The remaining progress callbacks are left empty; only the three-argument
            // setDownloadedSize drives the bar.
            @Override
            public void setDownloadedSize(String url_or_Guid,
                                          float downloadedSize) {

            }

            @Override
            public void setDownloadAllSize(String url_or_Guid,
                                           float downLoadAllSize) {

            }

            @Override
            public void setDownloadedSize(float downloadedSize) {

            }

            @Override
            public void setDownAllSize(float downLoadAllSize) {

            }
        };
        DownloadService.getInstance().addGlobalListener(listener);

    }

    /**
     * Until this is called the service keeps calling back into this adapter.
     */
    public void cancelListener() {
        DownloadService.getInstance().removeGlobalListener(listener);
    }

    /**
     * Linear scan by getId that skips items with empty ids; returns the first match, or null for
     * an unknown id, which RefreshTask treats as nothing to update.
     */
    private MyDowloadStoryDTO getNotifyItem(String download_id) {
        MyDowloadStoryDTO d = null;
        for (MyDowloadStoryDTO dto : mDownloadList) {
            if (!TextUtils.isEmpty(dto.getId())) {
                if (dto.getId().equals(download_id)) {
                    d = dto;
                    break;
                }
            }
        }
        return d;
    }

    @Override
    public int getCount() {
        return mDownloadList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDownloadList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_my_publish, null);
            holder = ViewHolder.findAndCacheViews(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        MyDowloadStoryDTO item = mDownloadList.get(position);

        holder.titleView.setText(item.getName());
        holder.authorView.setText(item.getCreatorNickName());

        long downloadCurrentSize = item.getDownloadCurrentSize();
        long downloadTotalSize = item.getDownloadTotalSize();
        // Order matters: completion is checked first, then statuses 193, 491, 195 and 196 show the
        // download label at 0 regardless of stored sizes, and only other statuses reach the
        // size-based branches.
        if (isDownloadComplete(item)) {
            holder.progressBar.setVisibility(View.GONE);
        } else if (item.getDownloadStatus() == 193
                || item.getDownloadStatus() == 491
                || item.getDownloadStatus() == 195
                || item.getDownloadStatus() == 196) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setText(R.string.download);
            holder.progressBar.setProgress(0);

        } else if (downloadTotalSize > 0
                && downloadCurrentSize < downloadTotalSize) {
            holder.progressBar.setVisibility(View.VISIBLE);
            // Multiplying before dividing, in long, keeps a partial download from rounding to 0;
            // e.g. 300 of 1200 bytes gives 30000 / 1200 = 25.
            downloadCurrentSize = (downloadCurrentSize * 100)
                    / downloadTotalSize;
            holder.progressBar.setProgress((int) downloadCurrentSize);
            holder.progressBar.setText(R.string.pause);
        } else if (downloadCurrentSize >= downloadTotalSize
                && downloadTotalSize != -1 && downloadTotalSize != 0) {
            holder.progressBar.setVisibility(View.GONE);
        } else {
            // Reached when the total is 0 or -1, so no percentage can be computed and the bar
            // shows pause at 0.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setText(R.string.pause);
            holder.progressBar.setProgress(0);
        }
        holder.progressBar.setOnClickListener(this);
        // The shared onClick reads this position tag back to find the row that was tapped.
        holder.progressBar.setTag(R.id.tag_position, position);

        holder.progressBar.setTag(R.id.tag_download_id, item.getDownalodID());
        view.setTag(R.id.tag_position, position);
        holder.pictureView.setMediatType(item.getMediaType());
        String url = UrlHelpers.getThumbImageUrl(item.getCoverUrl(), ICON_SIZE,
                ICON_SIZE, FileServicerType.mvpPic);
        PhotoManager.getInstance().loadPhotoByID(holder.pictureView,
                item.getId(), url, PhotoManager.DefaultPhotoType.storyPhoto,
                PhotoManager.PhotoShapeType.quadrate);

        return view;
    }

    /**
     * A null entry at the position counts as not downloaded.
     */
    public boolean isDownloaded(int position) {
        MyDowloadStoryDTO items = mDownloadList.get(position);
        if (items != null) {
            return isDownloadComplete(items);
        }
        return false;
    }

    /**
     * Complete means status 200, or a current size at or above a total other than -1 or 0; e.g. 0
     * of 0 is not complete, while 1200 of 1200 is.
     */
    private boolean isDownloadComplete(MyDowloadStoryDTO items) {
        boolean isDownlaoding = items.getDownloadStatus() == 200;
        if (!isDownlaoding) {
            long downloadCurrentSize = items.getDownloadCurrentSize();
            long downloadTotalSize = items.getDownloadTotalSize();
            if (downloadCurrentSize >= downloadTotalSize
                    && downloadTotalSize != -1 && downloadTotalSize != 0) {
                isDownlaoding = true;
            }
        }
        return isDownlaoding;
    }

    private static class ViewHolder {
        private TextProgressBar progressBar;
        private MyImageView pictureView;
        private TextView titleView;
        private TextView authorView;

        @SuppressLint("ResourceAsColor")
        public static ViewHolder findAndCacheViews(View view) {
            // The bar's max and text style are set once per inflated row, and recycled rows keep
            // them.
            ViewHolder holder = new ViewHolder();
            holder.progressBar = (TextProgressBar) view
                    .findViewById(R.id.progress);
            holder.progressBar.setMax(DOWNLOAD_PROGRESS_MAX);
            holder.pictureView = (MyImageView) view.findViewById(R.id.picture);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.authorView = (TextView) view.findViewById(R.id.author);
            // TextProgressBar.setTextColor takes the colour resource and resolves it itself.
            holder.progressBar.setTextColor(android.R.color.black);
            holder.progressBar.setTextSize(mContext.getResources()
                    .getDimension(R.dimen.text_size_medium));
            view.setTag(holder);
            return holder;
        }
    }

    /**
     * Carries one listener event onto the main thread; the DTO changes only inside run, so getView
     * never sees a half-updated item.
     */
    private class RefreshTask implements Runnable {
        private int status;
        private String guid;
        private long totalbytes;
        private long downloadedSize;

        public RefreshTask(String guid, int status, long totalbytes,
                           long downloadedSize) {
            this.guid = guid;
            this.status = status;
            this.totalbytes = totalbytes;
            this.downloadedSize = downloadedSize;
        }

        @Override
        public void run() {
            MyDowloadStoryDTO download = getNotifyItem(guid);
            // A progress event (192) is ignored once the item is at 200 or paused at 193, so a
            // late progress callback cannot undo a completion or a user's pause.
            if (download != null && !(this.status == 192
                    && (download.getDownloadStatus() == 200 || download.getDownloadStatus() == 193))) {
                download.setDownloadCurrentSize(this.downloadedSize);
                download.setDownloadTotalSize(this.totalbytes);
                download.setDownloadStatus(this.status);
                handler.removeCallbacks(refreshData);
                handler.post(refreshData);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag set in getView, so the tapped row is looked up in the
        // current list.
        int position = (Integer) v.getTag(R.id.tag_position);
        final MyDowloadStoryDTO myDownload = mDownloadList.get(position);
        if (v.getId() == R.id.progress) {
                // Only 192 counts as running; every other status, including 200, takes the start
                // path.
                if (myDownload.getDownloadStatus() == 192) {
                    // The status is set to 193 before stopping, so a progress event that arrives
                    // afterwards is dropped by RefreshTask.
                    myDownload.setDownloadStatus(193);
                    DownloadService.getInstance().stopDownloadById(
                            myDownload.getId());
                    /**
                     * 更新数据库
                     */
                    DownloadDBService ddService = new DownloadDBService(mContext);

                    // The pause is recorded under the last logged-in user id and the story id.
                    ddService.pause(ILoginService.getIntance().getLastUserId(),
                            myDownload.getId());

                } else {
                    // The download starts only when NetValidDialog reports success for the
                    // "download_story" key.
                    NetValidDialog.netValid(mContext, "download_story",
                            new NetValidDialog.NetValid() {

                                @Override
                                public void netValid(String transfer,
                                                     boolean successed) {
                                    if ("download_story".equals(transfer) && successed) {
                                        myDownload.setDownloadStatus(192);
                                        String savePath = null;
                                        // Video stories are saved under the video download
                                        // location and every other media type under the audio one.
                                        if (myDownload.getMediaType() == StoryUtil.MediaType.video
                                                .value()) {
                                            savePath = TransferManager
                                                    .getDownloadPath(
                                                            myDownload
                                                                    .getMediaUrl(),
                                                            FileServicerType.videoDownload);
                                        } else {
                                            savePath = TransferManager
                                                    .getDownloadPath(
                                                            myDownload
                                                                    .getMediaUrl(),
                                                            FileServicerType.audio);
                                        }
                                        // The story id is passed as the download key, the same
                                        // getId value that getNotifyItem matches events against.
                                        DownloadService.getInstance()
                                                .executeAdvanceDownloadTask(
                                                        myDownload
                                                                .getDownloadUri(),
                                                        savePath,
                                                        myDownload.getId(), null);
                                        /**
                                         * 更新数据库
                                         */
                                        DownloadDBService ddService = new DownloadDBService(
                                                mContext);

                                        ddService
                                                .resume(ILoginService.getIntance()
                                                                .getLastUserId(),
                                                        myDownload.getId());
                                    }
                                }
                            });

                }
                // Redraws at once so a pause shows immediately; the 192 set inside the dialog
                // callback appears on whichever redraw follows it.
                this.notifyDataSetChanged();
        }
    }

}
