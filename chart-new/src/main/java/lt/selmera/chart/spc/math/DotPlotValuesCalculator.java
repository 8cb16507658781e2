/*
 * Turns each point of a source model into its own model of (key, sample) rows. The models are kept
 * in a list owned by the caller and reused from call to call.
 */
package lt.selmera.chart.spc.math;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

public class DotPlotValuesCalculator {

    public void getDotPlotData(ChartDataModel dataModel,
                               ArrayList<ChartDataModel> values) throws DataFormatException {
        // Null or empty input returns early and leaves values untouched, including models left
        // from earlier calls.
        if (dataModel == null || dataModel.getPointCount() == 0) {
            return;
        }

        int k = dataModel.getPointCount();

        values.ensureCapacity(values.size() + k);

        for (int i = 0; i < k; i++) {

            ChartDataModel model = null;
            boolean newModel = true;
            // A model already at this position is reused. Rows are added to it without clearing,
            // so its earlier rows stay.
            if (i < values.size()) {
                model = values.get(i);
                newModel = false;
            }

            Object key = dataModel.getValueAt(DataColumnType.KEY, i);
            Object value = dataModel.getValueAt(DataColumnType.VALUE, i);

            model = getDotPlotData(model, key, value);

            if (newModel) {
                values.add(model);
            }

        }

        // Models past the k points of this input are dropped, so the list holds one model per
        // point.
        ArrayList<ChartDataModel> unneeded = new ArrayList<ChartDataModel>(0);

        for (int i = k; i < values.size(); i++) {
            unneeded.add(values.get(i));
        }

        values.removeAll(unneeded);
    }

    public ChartDataModel getDotPlotData(ChartDataModel model,
                                         Object key,
                                         Object values) throws DataFormatException {

        // Each point needs a non-null key and a List of samples. For key A and samples [1, 2], the
        // rows (A, 1) and (A, 2) are added.
        if (key == null || values == null || !(values instanceof List)) {
            throw new DataFormatException("Unsupported data " + key + " , " + values);
        }

        if (model == null) {
            model = new ChartDataModel();
        }

        int size = ((List) values).size();

        for (int i = 0; i < size; i++) {
            model.add(new Object[]{key, ((List) values).get(i)});
        }

        return model;
    }


}
