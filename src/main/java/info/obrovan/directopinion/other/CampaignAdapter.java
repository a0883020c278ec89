/*
 * Turns each Campaign into three row lines: the bold title, then the start date and the pay. The
 * fourth line of list_row stays hidden.
 */
package info.obrovan.directopinion.other;

import android.content.Context;

import info.obrovan.directopinion.antities.Campaign;

import java.util.List;

/**
 * The campaigns list: title, start date and pay.
 */
public class CampaignAdapter extends RowAdapter<Campaign> {

    public CampaignAdapter(Context context, List<Campaign> campaigns) {
        super(context, campaigns);
    }

    @Override
    String[] lines(Campaign campaign) {
        return new String[]{campaign.getTitle(), campaign.getStart_date(), campaign.getCost()};
    }
}
