package athena.sdk.internal.model;

/** Stand-in for the Athena SDK's record of one cell tower. */
public class CellRecord {
    public final String mcc;
    public final String mnc;
    public final int cid;
    public final int lac;
    public final int asuLevel;
    public final boolean registered;

    public CellRecord(String mcc, String mnc, int cid, int lac, int asuLevel, boolean registered) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.cid = cid;
        this.lac = lac;
        this.asuLevel = asuLevel;
        this.registered = registered;
    }
}
