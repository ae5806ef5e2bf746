/*
 * Feeds a list of conjugation entries into RecyclerView rows inflated from the conjugator layout.
 * Each bind sets the title and content text and colors the content black when the dark flag is
 * set, white otherwise. It either routes the speak button's clicks to the listener or makes the
 * button invisible when the listener is null.
 */
package dictionary;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import wellefen.pack.lang.de_DE.R;

public final class ConjugatorAdapter extends RecyclerView.Adapter<ConjugatorAdapter.ConjugatorHolder>{
    
    private final List<ConjugationEntry> conjugations;
    private final ButtonBinder listener;
    private final boolean useDarkText;

    public ConjugatorAdapter(List<ConjugationEntry> conjugations, Context context, boolean dark, ButtonBinder listener) {
        this.conjugations = conjugations;
        this.listener = listener;
        this.useDarkText = dark;
    }

    @Override
    public int getItemCount() {
        return conjugations.size();
    }

    @Override
    public void onBindViewHolder(ConjugatorHolder holder, final int itemno) {
        ConjugationEntry conjugation = conjugations.get(itemno);
        holder.titleView.setText(conjugation.title);
        holder.contentView.setText(conjugation.content);
        // The click lambda captures the bound position and re-reads the entry from the list,
        // handing it and the button to the listener.
        if (listener != null)
            holder.speakButton.setOnClickListener(v -> listener.bindButton(conjugations.get(itemno), holder.speakButton));
        else holder.speakButton.setVisibility(View.INVISIBLE);
        // Applied on every bind, so it overrides the black set in the holder constructor.
        if (useDarkText) holder.contentView.setTextColor(Color.BLACK);
        else holder.contentView.setTextColor(Color.WHITE);
    }

	@Override
    public ConjugatorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    	// False for attachToRoot, since RecyclerView adds the row to the parent itself.
    	View result = inflater.inflate(R.layout.conjugator, parent, false);
        return new ConjugatorHolder(result);
    }

	// the position doubles as the view type, so every row gets its own view
	@Override
	public int getItemViewType(int position){
		return position;
	}

    public final class ConjugatorHolder extends RecyclerView.ViewHolder{
        final TextView titleView;
        final TextView contentView;
        final ImageButton speakButton;

        /**
         * Looks up the three child views once per row so later binds reuse them.
         */
        public ConjugatorHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.title);
            this.contentView = itemView.findViewById(R.id.content);
            contentView.setTextColor(Color.BLACK);
            this.speakButton = itemView.findViewById(R.id.speakbutton);
        }
    }
}
