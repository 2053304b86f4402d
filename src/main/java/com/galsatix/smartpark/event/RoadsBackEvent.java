/*
 * Event object holding a type code and the chosen parking lot's id, name and operator. The sender
 * fills it through setters, and the receiver reads it through getters.
 */
package com.galsatix.smartpark.event;

/**
 * 选中可开通月租的车场后发出（type 17）
 */
public class RoadsBackEvent {
    /**
     * Defaults to 0 until setType is called.
     */
    private int type;
    private Data data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so creating one needs an enclosing event instance, as in event.new
     * Data().
     */
    public class Data {
        //车场id
        private String parkelecid;
        //车场名字
        private String name;
        //运营商
        private String carrieroperator;

        public String getParkelecid() {
            return parkelecid;
        }

        public void setParkelecid(String parkelecid) {
            this.parkelecid = parkelecid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCarrieroperator() {
            return carrieroperator;
        }

        public void setCarrieroperator(String carrieroperator) {
            this.carrieroperator = carrieroperator;
        }
    }
}
