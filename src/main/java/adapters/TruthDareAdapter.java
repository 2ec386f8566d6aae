/*
 * Binds custom truths or dares to rows that show the text and a remove control. Pressing remove
 * deletes the matching card from the database. It then asks AddTruthDareActivity.refreshTruthDares
 * to reload this adapter, filtered by the removed card's type and mode. setQuestions replaces the
 * backing list without notifying, so the redraw is up to the caller.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorletec.truthordare.noads.R;
import com.lorletec.truthordare.noads.activities.AddTruthDareActivity;

import java.util.List;

import database.DeckRepository;
import models.Question;

/**
 * Rows of the custom truths or dares list: the text and a button that removes that question.
 */
public class TruthDareAdapter extends RecyclerView.Adapter<TruthDareAdapter.ViewHolder> {
    private final Context context;
    /**
     * Not final so setQuestions can replace it; binding and counting read the current list.
     */
    private List<Question> questions;

    public TruthDareAdapter(Context context, List<Question> questions) {
        this.context = context;
        this.questions = questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_truth_dare, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the listener deletes the question bound here even if the list is later replaced
        // or reordered.
        final Question question = questions.get(position);
        holder.questionText.setText(question.text);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteQuestion matches text, type, deck id and mode, so every copy equal in all
                // four goes at once.
                DeckRepository.deleteQuestion(context, question);
                // The removed card's own type and mode pick which filtered list is reloaded, so
                // the row disappears from the list it was shown in.
                AddTruthDareActivity.refreshTruthDares(context, TruthDareAdapter.this, question.type, question.gameMode);
            }
        });
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView questionText;
        TextView removeButton;

        ViewHolder(View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.tv_truth_dare_text);
            removeButton = itemView.findViewById(R.id.btn_remove_truth_dare);
        }
    }
}
