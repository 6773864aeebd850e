package kd.hr.hlcm.formplugin.signmgt;

/**
 * A sign list of the tests that ends processes with a tip, as the lists built on the base do.
 */
public final class TipSignListPlugin extends SignManageBaseListPlugin {

    @Override
    public void initialize() {
        setTerminateTip("End the sign process?");
    }
}
