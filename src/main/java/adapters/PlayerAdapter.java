/*
 * Binds a list of Player objects to rows that show the name and a remove control. Pressing remove
 * deletes that player from the database, then passes this adapter to
 * AddPlayerActivity.refreshPlayers to rebuild the list. setPlayers swaps the backing list without
 * notifying, so the redraw is left to the caller.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorletec.truthordare.noads.R;
import com.lorletec.truthordare.noads.activities.AddPlayerActivity;

import java.util.List;

import database.DeckRepository;
import models.Player;

/**
 * Rows of the player entry list: the name and a button that removes that player.
 */
public class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.ViewHolder> {
    private final Context context;
    /**
     * Not final so setPlayers can replace it; getItemCount and binding always read whichever list
     * is current.
     */
    private List<Player> players;

    public PlayerAdapter(Context context, List<Player> players) {
        this.context = context;
        this.players = players;
    }

    public void setPlayers(List<Player> players) {
        this.players = players;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener removes the player this row was bound to, not whatever sits
        // at the position later.
        final Player player = players.get(position);
        holder.nameText.setText(player.name);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DeckRepository.deletePlayer matches on name only, so every stored player with
                // this name is removed.
                DeckRepository.deletePlayer(context, player);
                AddPlayerActivity.refreshPlayers(context, PlayerAdapter.this);
            }
        });
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView removeButton;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_player_name);
            removeButton = itemView.findViewById(R.id.btn_remove_player);
        }
    }
}
