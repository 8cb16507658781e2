package lt.selmera.chart.chart2D;

import lt.selmera.chart.ChartDataModel;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.IndexedChartElementEntity;

/**
 * The label of one segment of a pie, as an entity of its own (distinct from the segment).
 */
public class IndexedPieChartLabelEntity extends IndexedChartElementEntity {

    public IndexedPieChartLabelEntity(ChartEntity pie, ChartDataModel model, int index) {
        super(pie, model, index);
    }

    public void fillEntitySheet(java.util.Properties sheet) {
        super.fillEntitySheet(sheet);
        sheet.put("label", "true");
    }
}
