package com.rallalio.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.rallalio.R;
import com.rallalio.activity.NewsDetailActivity;
import com.rallalio.model.NewsData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Binds NewsData rows to a dated title and a thumbnail taken from the item's description HTML.
 * Tapping a row opens NewsDetailActivity.
 */
public class NewsAdapter  extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {
    private Fragment fragment;
    private List<NewsData> datas;

    public NewsAdapter(Fragment fragment, List<NewsData> datas) {
        this.fragment = fragment;
        this.datas = datas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_news, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        NewsData data = datas.get(position);
        Date date = null;

        try {
            // Expects an RSS-style date, whose day and month names are English whatever the
            // device's language. For example, "Tue, 05 Mar 2019 10:15:00 +0000" shows as
            // "March 05, 2019: " followed by the title.
            date = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm:ss Z", Locale.ENGLISH).parse(data.getPubDate());
            holder.newsTitleTxt.setText(new SimpleDateFormat("MMMM dd, yyyy").format(date) +": "+ data.getTitle());
      } catch (Exception e) {
            e.printStackTrace();
        }

        // The first image in the description HTML is used as the thumbnail
        Document doc = Jsoup.parse(data.getDescription());
        // Jsoup's attr on the selection gives the src of the first img that has one, or "" if no
        // img has one.
        String img_url = doc.select("img").attr("src");

        // Picasso runs only when a URL was found. The placeholder covers both the loading and the
        // error state, and a recycled row without an image gets it back.
        if(!img_url.equals("")){
            Picasso.with(fragment.getActivity()).load(img_url).error(R.drawable.img_placeholder).placeholder(R.drawable.img_placeholder).into(holder.newsImg);
        } else {
            Picasso.with(fragment.getActivity()).cancelRequest(holder.newsImg);
            holder.newsImg.setImageResource(R.drawable.img_placeholder);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView newsTitleTxt;
        ImageView newsImg;

        MyViewHolder(View view) {

            super(view);

            newsTitleTxt = (TextView) view.findViewById(R.id.txt_news_title);
            newsImg = (ImageView) view.findViewById(R.id.img_news);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(fragment.getActivity(), NewsDetailActivity.class);
                    // getAdapterPosition is read when the tap happens, so the extras follow the
                    // list's current order.
                    intent.putExtra("NEWS_TITLE", datas.get(getAdapterPosition()).getTitle());
                    intent.putExtra("NEWS_DESC", datas.get(getAdapterPosition()).getDescriptionEncoded());
                    fragment.startActivity(intent);

                }
            });

        }
    }
}
