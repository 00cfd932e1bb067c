/*
 * Holds one car price-evaluation result together with a list of per-condition price rows. The
 * error code and message, status, model price, report link and emission standard are all kept as
 * strings. Each nested EvalPricesEntity holds one condition label with eight prices stored as
 * doubles. No method derives, converts or validates anything, so values come back exactly as they
 * were set.
 */
package obbetix.model;

import java.util.List;

public class EvalPrice {
    /**
     * No method here inspects error_code or status, so the object holds them next to the price
     * fields whatever their values are.
     */
    private String error_code;
    private String error_msg;
    private String default_car_condition;
    private String model_price;
    private String detail_report_url;
    private String discharge_standard;
    private String status;

    /**
     * Null until setEval_prices is called. The getter returns the stored list itself, so changes
     * made through it show up in this object.
     */
    private List<EvalPricesEntity> eval_prices;

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setDefault_car_condition(String default_car_condition) {
        this.default_car_condition = default_car_condition;
    }

    public void setModel_price(String model_price) {
        this.model_price = model_price;
    }

    public void setEval_prices(List<EvalPricesEntity> eval_prices) {
        this.eval_prices = eval_prices;
    }

    public void setDetail_report_url(String detail_report_url) {
        this.detail_report_url = detail_report_url;
    }

    public void setDischarge_standard(String discharge_standard) {
        this.discharge_standard = discharge_standard;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDefault_car_condition() {
        return default_car_condition;
    }

    public String getModel_price() {
        return model_price;
    }

    public List<EvalPricesEntity> getEval_prices() {
        return eval_prices;
    }

    public String getDetail_report_url() {
        return detail_report_url;
    }

    public String getDischarge_standard() {
        return discharge_standard;
    }

    public String getStatus() {
        return status;
    }

    /**
     * One row of prices for a single condition label. All eight prices are primitive doubles that
     * start at 0.0, so a price that was never set reads as 0 and cannot be told apart from a real
     * zero.
     */
    public static class EvalPricesEntity {
        private String condition;
        private double individual_price;
        private double individual_low_sold_price;
        private double dealer_low_buy_price;
        private double dealer_high_sold_price;
        private double dealer_price;
        private double dealer_buy_price;
        private double dealer_low_sold_price;

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public void setIndividual_price(double individual_price) {
            this.individual_price = individual_price;
        }

        public void setIndividual_low_sold_price(double individual_low_sold_price) {
            this.individual_low_sold_price = individual_low_sold_price;
        }

        public void setDealer_low_buy_price(double dealer_low_buy_price) {
            this.dealer_low_buy_price = dealer_low_buy_price;
        }

        public void setDealer_high_sold_price(double dealer_high_sold_price) {
            this.dealer_high_sold_price = dealer_high_sold_price;
        }

        public void setDealer_price(double dealer_price) {
            this.dealer_price = dealer_price;
        }

        public void setDealer_buy_price(double dealer_buy_price) {
            this.dealer_buy_price = dealer_buy_price;
        }

        public void setDealer_low_sold_price(double dealer_low_sold_price) {
            this.dealer_low_sold_price = dealer_low_sold_price;
        }

        public String getCondition() {
            return condition;
        }

        public double getIndividual_price() {
            return individual_price;
        }

        public double getIndividual_low_sold_price() {
            return individual_low_sold_price;
        }

        public double getDealer_low_buy_price() {
            return dealer_low_buy_price;
        }

        public double getDealer_high_sold_price() {
            return dealer_high_sold_price;
        }

        public double getDealer_price() {
            return dealer_price;
        }

        public double getDealer_buy_price() {
            return dealer_buy_price;
        }

        public double getDealer_low_sold_price() {
            return dealer_low_sold_price;
        }
    }
}
