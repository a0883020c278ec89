package info.obrovan.directopinion.other;

import android.content.Context;

import info.obrovan.directopinion.antities.Payment;

import java.util.List;

/**
 * The payments list: date, value and method of each payment.
 */
public class PaymentAdapter extends RowAdapter<Payment> {

    public PaymentAdapter(Context context, List<Payment> payments) {
        super(context, payments);
    }

    @Override
    String[] lines(Payment payment) {
        return new String[]{payment.getStart_date(), payment.getValue(), payment.getMethode()};
    }
}
