/*
 * Holds one section header row and fills its title from a group's detail-view list assets. bind
 * picks the section by position: 0 reads the locked section's title, 1 reads the claimed section's
 * title, and any other value changes nothing. hide makes the title gone. bind makes it visible
 * again only when it finds a title with a text map, so a header hidden earlier stays hidden when
 * no title is found.
 */
package com.syrira.syriraSDK.loyalty.ui.objectives;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Claimed;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Group;
import com.syrira.syriraSDK.loyalty.model.loyalty.Locked;

public final class SectionTitleViewHolder extends RecyclerView.ViewHolder {

    /**
     * Key used to look up the title's entry in its text map.
     */
    private final String translationKey;

    private final WPTextView titleView;

    public SectionTitleViewHolder(@NonNull View itemView, String translationKey) {
        super(itemView);

        this.translationKey = translationKey;

        this.titleView = itemView.findViewById(R.id.objective_section_title);
    }

    public final void hide() {
        this.titleView.setVisibility(View.GONE);
    }

    /**
     * Every level from the group down to the list must be non-null, or nothing is set. The text
     * for translationKey may itself be absent; it is passed on as it is.
     */
    public final void bind(Group group, int position) {
        if (group != null && group.getAssets() != null &&
                group.getAssets().getDetailView() != null) {
            DetailView detailView = group.getAssets().getDetailView();
            if (detailView.getUnlocked() != null &&
                    detailView.getUnlocked().getList() != null) {
                if (position == 0) {
                    // title of the locked section
                    if (detailView.getUnlocked().getList().getLocked() != null) {
                        Locked item = detailView.getUnlocked().getList().getLocked();
                        if (item.getTitle() != null &&
                                item.getTitle().getText() != null) {
                            // This chain reaches the same title object that item holds.
                            this.titleView.setDisplayText(group.getAssets().
                                            getDetailView().getUnlocked().getList().getLocked().getTitle().getText().get(this.translationKey)).
                                    applyStyle(group.getAssets().getDetailView().getUnlocked().getList().getLocked().getTitle().getStyle());
                            this.titleView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (position == 1) {
                    // title of the claimed section
                    if (detailView.getUnlocked().getList().getClaimed() != null) {
                        Claimed item = detailView.getUnlocked().getList().getClaimed();
                        if (item.getTitle() != null &&
                                item.getTitle().getText() != null) {
                            // As above, this chain reaches the claimed item's title.
                            this.titleView.setDisplayText(group.getAssets().
                                            getDetailView().getUnlocked().getList().getClaimed().getTitle().getText().get(this.translationKey)).
                                    applyStyle(group.getAssets().getDetailView().getUnlocked().getList().getClaimed().getTitle().getStyle());
                            this.titleView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }
}
