package info.obrovan.directopinion.other;

import android.content.Context;

import info.obrovan.directopinion.antities.Produit;

import java.util.List;

/**
 * The call journal: campaign, date, validity and earning of each call.
 */
public class ProduitAdapter extends RowAdapter<Produit> {

    public ProduitAdapter(Context context, List<Produit> calls) {
        super(context, calls);
    }

    @Override
    String[] lines(Produit call) {
        return new String[]{call.getCampaign(), call.getStart_date(), call.getValid(), call.getEarning()};
    }
}
