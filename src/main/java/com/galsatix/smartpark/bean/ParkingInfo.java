/*
 * Models a parking lot query result as three levels: the outer object carries a code and a
 * message, its data holds a result code and a list of lots, and each lot is a ParkingDetail. Each
 * ParkingDetail keeps its seat counts, charging counts, fare rule and location as strings. Data
 * and ParkingDetail are non-static inner classes, so each instance is tied to an enclosing
 * ParkingInfo and must be created through one, as in info.new Data(). ParkingDetail overrides
 * equals and toString over all seventeen of its fields, which lets two lots be compared by content
 * rather than by identity.
 */
package com.galsatix.smartpark.bean;

import java.util.List;

public class ParkingInfo {
    /**
     * code and msg are kept as strings, and no fixed values are checked here. The class does not
     * compare them with data.resultcode, so callers that need both must check each one.
     */
    private String code;
    private String msg;
    /**
     * data is null when it was never set, so getData().getParklist() needs a null check at both
     * levels.
     */
    private Data data;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    /**
     * As a non-static inner class, Data holds a hidden reference to its ParkingInfo; code that
     * constructs it outside that class needs an enclosing instance.
     */
    public class Data {
        private String resultcode;
        /**
         * The list is stored and returned by reference, so a caller that edits the returned list
         * changes this object's contents.
         */
        private List<ParkingDetail> parklist;

        public void setParklist(List<ParkingDetail> parklist) {
            this.parklist = parklist;
        }

        public List<ParkingDetail> getParklist() {
            return parklist;
        }

        public void setResultcode(String resultcode) {
            this.resultcode = resultcode;
        }

        /**
         * resultcode sits inside data, separate from the outer code, so a response can carry both.
         */
        public String getResultcode() {
            return resultcode;
        }
    }

    /**
     * Each ParkingDetail is one lot; like Data it is a non-static inner class and needs an
     * enclosing ParkingInfo to be created.
     */
    public class ParkingDetail {
        private String parkelecid;
        private String type;
        private String name;
        private String adr;
        private String gps;
        /**
         * The seat and charging counts below are Strings, so arithmetic, or a comparison such as
         * carseatleft against carseatsum, needs parsing first, and a missing value reads null
         * rather than 0.
         */
        private String carseatsum;
        private String carseatleft;
        private String ifparse;
        private String parkelecsum;
        private String parkelecleft;
        /**
         * elecprice is text as well; no number or currency format is enforced.
         */
        private String elecprice;
        private String ifelec;
        private String fareruleid;
        private String fareruledesc;
        private String chargeshow;
        private String range;// 与距离相关
        /* 1：可预约（预约免费车锁）
         * 2：可预约（预约付费车锁）
         * 3：不可预约（其他停车场）
         */
        private String ifsupporthold;

        /**
         * The hold code is returned as text, so callers compare it with strings such as "1" rather
         * than with ints; an unset value returns null.
         */
        public String getIfsupporthold() {
            return ifsupporthold;
        }

        public void setIfsupporthold(String ifsupporthold) {
            this.ifsupporthold = ifsupporthold;
        }

        public String getRange() {
            return range;
        }

        public void setRange(String range) {
            this.range = range;
        }


        /**
         * @param parkelecid the parkelecid to set
         */
        public void setParkelecid(String parkelecid) {
            this.parkelecid = parkelecid;
        }

        /**
         * @return the parkelecid
         */
        public String getParkelecid() {
            return parkelecid;
        }

        /**
         * @param type the type to set
         */
        public void setType(String type) {
            this.type = type;
        }

        /**
         * @return the type
         */
        public String getType() {
            return type;
        }

        /**
         * @param name the name to set
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * @param adr the adr to set
         */
        public void setAdr(String adr) {
            this.adr = adr;
        }

        /**
         * @return the adr
         */
        public String getAdr() {
            return adr;
        }

        /**
         * @param gps the gps to set
         */
        public void setGps(String gps) {
            this.gps = gps;
        }

        /**
         * @return the gps
         */
        public String getGps() {
            return gps;
        }

        /**
         * @param carseatsum the carseatsum to set
         */
        public void setCarseatsum(String carseatsum) {
            this.carseatsum = carseatsum;
        }

        /**
         * @return the carseatsum
         */
        public String getCarseatsum() {
            return carseatsum;
        }

        /**
         * @param carseatleft the carseatleft to set
         */
        public void setCarseatleft(String carseatleft) {
            this.carseatleft = carseatleft;
        }

        /**
         * @return the carseatleft
         */
        public String getCarseatleft() {
            return carseatleft;
        }

        /**
         * @param ifparse the ifparse to set
         */
        public void setIfparse(String ifparse) {
            this.ifparse = ifparse;
        }

        /**
         * @return the ifparse
         */
        public String getIfparse() {
            return ifparse;
        }

        /**
         * @param parkelecsum the parkelecsum to set
         */
        public void setParkelecsum(String parkelecsum) {
            this.parkelecsum = parkelecsum;
        }

        /**
         * @return the parkelecsum
         */
        public String getParkelecsum() {
            return parkelecsum;
        }

        /**
         * @param parkelecleft the parkelecleft to set
         */
        public void setParkelecleft(String parkelecleft) {
            this.parkelecleft = parkelecleft;
        }

        /**
         * @return the parkelecleft
         */
        public String getParkelecleft() {
            return parkelecleft;
        }

        /**
         * @param elecprice the elecprice to set
         */
        public void setElecprice(String elecprice) {
            this.elecprice = elecprice;
        }

        /**
         * @return the elecprice
         */
        public String getElecprice() {
            return elecprice;
        }

        /**
         * @param ifelec the ifelec to set
         */
        public void setIfelec(String ifelec) {
            this.ifelec = ifelec;
        }

        /**
         * @return the ifelec
         */
        public String getIfelec() {
            return ifelec;
        }

        /**
         * @param fareruleid the fareruleid to set
         */
        public void setFareruleid(String fareruleid) {
            this.fareruleid = fareruleid;
        }

        /**
         * @return the fareruleid
         */
        public String getFareruleid() {
            return fareruleid;
        }

        /**
         * @param fareruledesc the fareruledesc to set
         */
        public void setFareruledesc(String fareruledesc) {
            this.fareruledesc = fareruledesc;
        }

        /**
         * @return the fareruledesc
         */
        public String getFareruledesc() {
            return fareruledesc;
        }

        /**
         * @param chargeshow the chargeshow to set
         */
        public void setChargeshow(String chargeshow) {
            this.chargeshow = chargeshow;
        }

        /**
         * @return the chargeshow
         */
        public String getChargeshow() {
            return chargeshow;
        }


        /**
         * Two lots are equal only when they are of exactly the same class and every one of the
         * seventeen fields matches, with null matching null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Using getClass() instead of instanceof means a subclass instance never equals a
            // plain ParkingDetail, which keeps the relation symmetric.
            if (o == null || getClass() != o.getClass()) return false;

            ParkingDetail that = (ParkingDetail) o;

            // Each check follows the same null-safe pattern: if this field is set, compare with
            // equals; if it is null, the other field must be null too. For example, name "A"
            // against null fails on the first branch, and null against null passes.
            if (parkelecid != null ? !parkelecid.equals(that.parkelecid) : that.parkelecid != null)
                return false;
            if (type != null ? !type.equals(that.type) : that.type != null) return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            if (adr != null ? !adr.equals(that.adr) : that.adr != null) return false;
            if (gps != null ? !gps.equals(that.gps) : that.gps != null) return false;
            if (carseatsum != null ? !carseatsum.equals(that.carseatsum) : that.carseatsum != null)
                return false;
            if (carseatleft != null ? !carseatleft.equals(that.carseatleft) : that.carseatleft != null)
                return false;
            if (ifparse != null ? !ifparse.equals(that.ifparse) : that.ifparse != null)
                return false;
            if (parkelecsum != null ? !parkelecsum.equals(that.parkelecsum) : that.parkelecsum != null)
                return false;
            if (parkelecleft != null ? !parkelecleft.equals(that.parkelecleft) : that.parkelecleft != null)
                return false;
            if (elecprice != null ? !elecprice.equals(that.elecprice) : that.elecprice != null)
                return false;
            if (ifelec != null ? !ifelec.equals(that.ifelec) : that.ifelec != null) return false;
            if (fareruleid != null ? !fareruleid.equals(that.fareruleid) : that.fareruleid != null)
                return false;
            if (fareruledesc != null ? !fareruledesc.equals(that.fareruledesc) : that.fareruledesc != null)
                return false;
            if (chargeshow != null ? !chargeshow.equals(that.chargeshow) : that.chargeshow != null)
                return false;
            // range takes part in equality, so the same lot with a different distance value
            // compares unequal.
            if (range != null ? !range.equals(that.range) : that.range != null)
                return false;
            // The last field decides the result directly, instead of one more check followed by
            // return true.
            return ifsupporthold != null ? ifsupporthold.equals(that.ifsupporthold) : that.ifsupporthold == null;
        }

        @Override
        public String toString() {
            // Prints every field in quotes, so a null field appears as 'null' and cannot be told
            // apart from the text "null".
            return "ParkingDetail{" +
                    "parkelecid='" + parkelecid + '\'' +
                    ", type='" + type + '\'' +
                    ", name='" + name + '\'' +
                    ", adr='" + adr + '\'' +
                    ", gps='" + gps + '\'' +
                    ", carseatsum='" + carseatsum + '\'' +
                    ", carseatleft='" + carseatleft + '\'' +
                    ", ifparse='" + ifparse + '\'' +
                    ", parkelecsum='" + parkelecsum + '\'' +
                    ", parkelecleft='" + parkelecleft + '\'' +
                    ", elecprice='" + elecprice + '\'' +
                    ", ifelec='" + ifelec + '\'' +
                    ", fareruleid='" + fareruleid + '\'' +
                    ", fareruledesc='" + fareruledesc + '\'' +
                    ", chargeshow='" + chargeshow + '\'' +
                    ", range='" + range + '\'' +
                    ", ifsupporthold='" + ifsupporthold + '\'' +
                    '}';
        }
    }
}
