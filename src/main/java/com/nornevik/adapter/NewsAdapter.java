/*
 * Binds a list of RSS news items, held as DOM elements, to rows that show a title, a relative
 * publish time and a preview image, with an ad slot shown only in the row at AD_POS.
 * onBindViewHolder first shows or hides the ad container and then calls setData, which reads the
 * item's fields through getNode and formats pubDate with getDateDiff. Tapping a row reads the same
 * element again, packs its fields into a Bundle and passes a NewsDetailsFragment to the hosting
 * ReleaseActivity, so the Activity given to the constructor must be a ReleaseActivity. The ad
 * request is built and sent by loadDFPAds, and its listener makes the ad view visible once an ad
 * has loaded.
 */
package com.nornevik.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nornevik.android.R;
import com.nornevik.fragments.NewsDetailsFragment;
import com.nornevik.ui.ReleaseActivity;
import com.nornevik.utills.Utils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter positions map directly to indexes in this list, and getItemCount returns its length.
     */
    NodeList listNews;
    Activity mContext;
    private String TAG = NewsAdapter.class.getName();
    /**
     * The only position whose row shows the ad container: with 20 that is the 21st row, so a list
     * of 20 or fewer items shows no ad.
     */
    private int AD_POS = 20;

    public NewsAdapter(Activity mContext, NodeList nodeList) {
        this.mContext = mContext;
        this.listNews = nodeList;
    }

    /**
     * Returns the text of the first child of the first sSTag element; a missing tag or an empty
     * element returns an empty string.
     */
    private static String getNode(String sTag, Element eElement) {
        Node nTag = eElement.getElementsByTagName(sTag).item(0);
        if (nTag == null) return "";
        NodeList nlList = nTag.getChildNodes();

        Node nValue = nlList.item(0);
        if (nValue == null) return "";

        // Only the first child's value is returned, so text split across several child nodes, such
        // as a CDATA section followed by plain text, yields only its first piece.
        return nValue.getNodeValue();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params, and
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            // Every row uses the same layout, ad container included; the else branch hides it so a
            // recycled holder that once sat at AD_POS does not carry the ad into another row.
            if (position == AD_POS) {
                myViewHolder.relAds.setVisibility(View.VISIBLE);
                // A new ad request is sent every time this row is bound again, for example after
                // it scrolls back into view.
                loadDFPAds(myViewHolder.publisherAdView, myViewHolder.moPubView);
            } else
                myViewHolder.relAds.setVisibility(View.GONE);

            setData(myViewHolder, position);
        }

    }

    @Override
    public int getItemCount() {
        return listNews.getLength();
    }

    public void setData(MyViewHolder holder, final int pos) {

        // Only OutOfMemoryError is caught here; any other exception from parsing an item
        // still propagates out of the bind.
        try {

            final Node nNode = listNews.item(pos);

            // A node that is not an element leaves the holder's views exactly as an earlier bind
            // left them.
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                final Element eElement = (Element) nNode;

                holder.tvShoesTitle.setText(getNode("title", eElement));
                // An unparsable or missing pubDate makes getDateDiff return an empty string, so
                // the time text is blank.
                holder.tvDateTime.setText(getDateDiff(getNode("pubDate", eElement)));

                // The image URL comes from the HTML in content:encoded, and isEmpty is called on
                // it below, so the helper must not return null.
                String image_Url = Utils.parseHtmlImageString(getNode("content:encoded", eElement));

                // An empty result clears imgShoePreview so a recycled holder drops the previous
                // image.
                if (!image_Url.isEmpty()) {
                    Utils.picassoLoadImage(image_Url, holder.imgShoePreview);
                } else {
                    holder.imgShoePreview.setImageDrawable(null);
                }

            }

        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }

        // The listener is replaced on every bind, so a recycled holder opens the item at its
        // current position and not the one it showed before.
        holder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The element is read again when the row is clicked, so the date passed on is
                // worked out relative to the click time, not the bind time.
                Node nNode = listNews.item(pos);

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;

                    String title = getNode("title", eElement);
                    String date = getDateDiff(getNode("pubDate", eElement));
                    String content = getNode("content:encoded", eElement);
                    String link = getNode("link", eElement);
                    String description = getNode("description", eElement);
                    String image_Url = Utils.parseHtmlImageString(getNode("content:encoded", eElement));

                    // The fragment receives every field under the keys title, date, content, link,
                    // description and imageUrl; the cast below fails with ClassCastException
                    // unless mContext is a ReleaseActivity.
                    NewsDetailsFragment fragment = new NewsDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("date", date);
                    bundle.putString("content", content);
                    bundle.putString("link", link);
                    bundle.putString("description", description);
                    bundle.putString("imageUrl", image_Url);
                    fragment.setArguments(bundle);
                    ((ReleaseActivity) mContext).switchFragment(fragment);
                }

            }
        });


    }

    /**
     * Parses a date such as "Mon, 5 Jan 2015 10:30:00 +0000" and returns the elapsed time in the
     * largest non-zero unit, with each unit cut down to a whole number. For example, 90 minutes is
     * 0 days and 1 hour, giving "1 hr ago", and 26 hours gives "1 day ago".
     */
    public String getDateDiff(String date) {
        Date convertedDate = null;
        // RSS dates use English day and month names
        SimpleDateFormat dateFormat = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss Z", Locale.US);
        try {
            convertedDate = dateFormat.parse(date);
            Date currentTime = new Date();

            // All three values come from the same difference against one currentTime, so they
            // always agree with each other.
            long diffDays = TimeUnit.MILLISECONDS.toDays(currentTime.getTime() - convertedDate.getTime());
            long diffHour = TimeUnit.MILLISECONDS.toHours(currentTime.getTime() - convertedDate.getTime());
            long diffMin = TimeUnit.MILLISECONDS.toMinutes(currentTime.getTime() - convertedDate.getTime());

            // Singular wording is used only when the count is exactly 1; larger counts use the
            // plural.
            if (diffDays != 0) {
                if (diffDays > 1)
                    return (diffDays + " days ago");
                else
                    return (diffDays + " day ago");
            } else if (diffHour != 0) {
                if (diffHour > 1)
                    return (diffHour + " hrs ago");
                else
                    return (diffHour + " hr ago");

            } else {

                // Less than one minute gives "0 minute ago", because only counts above 1 take the
                // plural.
                if (diffMin > 1)
                    return diffMin + " minutes ago";
                else
                    return diffMin + " minute ago";

            }
        } catch (Exception e) {
            // Any failure, such as a string that does not match the pattern, ends in the empty
            // result below.
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Builds a publisher ad request that also registers two test devices and loads it into
     * publisherAdView. The listener is attached after loadAd, and its only effect is making the
     * view visible in onAdLoaded; the other overrides just pass the call on to AdListener.
     */
    public void loadDFPAds(PublisherAdView publisherAdView, MoPubView moPubView) {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("67A40A2A6C21DD9CD811ED16A89B9DE5")
                .build();
        publisherAdView.loadAd(adRequest);

        publisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                publisherAdView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    /**
     * Sets the ad unit id from a string resource before loadAd, so the request uses that unit.
     * Auto-refresh is turned off so the banner is not reloaded on a timer. The listener shows the
     * view once a banner loads and logs the error code when loading fails.
     */
    public void loadMoPubAds(MoPubView moPubView) {

        moPubView.setAdUnitId(mContext.getResources().getString(R.string.mopub_bannerad_medium));

        // Load the ad
        moPubView.loadAd();

        // Disable MoPub auto-refresh
        moPubView.setAutorefreshEnabled(false);

        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(@NonNull MoPubView moPubView) {
                moPubView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
                Log.e(TAG, "MoPub failed-" + errorCode);
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {

            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {

            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {

            }
        });

    }


    /**
     * A single holder type serves every row; it holds the news views and both ad views from the
     * same layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlContent;
        ImageView imgShoePreview;
        TextView tvShoesTitle;
        TextView tvDateTime;
        RelativeLayout relItem;
        RelativeLayout relAds;
        PublisherAdView publisherAdView;
        MoPubView moPubView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            imgShoePreview = itemView.findViewById(R.id.imgShoePreview);
            tvShoesTitle = itemView.findViewById(R.id.txt_title_shoes);
            tvDateTime = itemView.findViewById(R.id.txt_datetime);
            // rlContent is the view that takes row clicks in setData.
            rlContent = itemView.findViewById(R.id.imgContestPreviewRR);
            relItem = itemView.findViewById(R.id.rel_item);
            relAds = itemView.findViewById(R.id.rel_ad);
            publisherAdView = itemView.findViewById(R.id.publisherAdView);
            moPubView = itemView.findViewById(R.id.moPubAdview);
        }
    }

}
