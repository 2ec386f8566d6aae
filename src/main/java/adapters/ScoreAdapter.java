package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorletec.truthordare.noads.R;

import java.util.List;

import models.Player;
import utils.PreferenceHelper;

/**
 * Score board rows: each player's name and stored score. The list is kept by reference, so
 * changes made to it elsewhere show up on the next refresh.
 */
public class ScoreAdapter extends RecyclerView.Adapter<ScoreAdapter.ViewHolder> {
    private final Context context;
    private final List<Player> players;

    public ScoreAdapter(Context context, List<Player> players) {
        this.context = context;
        this.players = players;
    }

    /**
     * Redraws every row; binding a row reads that player's score from the preferences.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_score, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Player player = players.get(position);
        holder.nameText.setText(player.name);
        holder.scoreText.setText(String.valueOf(PreferenceHelper.getInt(context, player.getKey())));
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView scoreText;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_score_name);
            scoreText = itemView.findViewById(R.id.tv_score_value);
        }
    }
}
