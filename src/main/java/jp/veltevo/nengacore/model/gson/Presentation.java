package jp.veltevo.nengacore.model.gson;

/**
 * An entry of presentation_list.php; PresentationListType names it for Gson and no code reads
 * its fields yet.
 */
public class Presentation {
}
