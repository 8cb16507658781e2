/*
 * Extends the histogram chart so that its info text lists process performance and capability
 * indices, defect rates, Z scores and descriptive statistics. CpkValuesCalculator computes each of
 * these from the current data model and the lsl, usl and target limits. The constructors and
 * setChartData store target before the inherited setup runs. setT stores a new target and then
 * rebuilds the chart.
 */
package lt.selmera.chart.spc;

import java.text.DecimalFormat;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.spc.math.CpkValuesCalculator;

/**
 * A chart specific to statistical process control.<br>
 * It contains all information that HistogramChart has and in addition to that it shows Cpk values.<br>
 * CpkChart extends HistogramChart.
 * @see lt.selmera.chart.spc.SpcChart
 * @see lt.selmera.chart.spc.HistogramChart
 * 
 */
public class CpkChart extends HistogramChart {

	private static final long serialVersionUID = -1025098626989403592L;
	
	protected CpkValuesCalculator cpkCalc; 
	
	/**
	 * This initializer runs only after the super constructor returns, so target is null while
	 * super runs. The constructor then overwrites it.
	 */
	protected Double target = 0D;
	
	public CpkChart(ChartDataModel dataModel, int percentsCount, Double lsl, Double usl, Double target) throws DataFormatException {
		super(dataModel, percentsCount, lsl, usl);
		this.target = target;
		// Called again once target is assigned, because the super constructor ran before
		// this.target held the caller's value.
		setDataModel(dataModel);
	}
	
	public void setChartData(ChartDataModel newDataModel, int percentsCount, Double lsl, Double usl, Double target) throws DataFormatException{
		// Target is stored first, so the four-argument setChartData, which handles everything
		// else, runs with the new target in place.
		this.target = target;
		setChartData(newDataModel, percentsCount, lsl, usl);
	}
	
	@Override
	protected String getInfoMarkerText(double mean, double stdDev) throws DataFormatException{
		
		
		// Both the calculator and nf are created lazily on first use, so the method works whenever
		// it is first reached.
		if (cpkCalc == null) {
			cpkCalc = new CpkValuesCalculator();
		}
		if (nf == null) {
			nf = new DecimalFormat("#.####");
		}
			
		String text = "";
		
		// Each line is "name = value" plus a newline. When the calculator returns null, buildText
		// yields "", so undefined indices are left out rather than shown empty.
		text = "" + buildText("Pp", cpkCalc.getPP(dataModel, lsl, usl));
		
		text += buildText("Ppu", cpkCalc.getPPU(dataModel, usl));
		text += buildText("Ppl", cpkCalc.getPPL(dataModel, lsl));
		text += buildText("Ppk", cpkCalc.getPPK(dataModel, lsl, usl));
		
		text += buildText("Cp", cpkCalc.getCP(dataModel, lsl, usl));
		text += buildText("Cpu", cpkCalc.getCPU(dataModel, usl));
		text += buildText("Cpl", cpkCalc.getCPL(dataModel, lsl));		
		text += buildText("Cpk", cpkCalc.getCPK(dataModel, lsl, usl));
		text += buildText("Cpm", cpkCalc.getCPM(dataModel, lsl, usl, target));

		
		text += buildText("ActualDPM", cpkCalc.getActualDPM(dataModel, lsl, usl));
		text += buildText("Defects", cpkCalc.getDefectsPercent(dataModel, lsl, usl), "%");		
		text += buildText("Estimated DPM", cpkCalc.getDPM(dataModel, lsl, usl));
		text += buildText("Estimated Defects", cpkCalc.getDPMPercent(dataModel, lsl, usl), "%");	
		text += buildText("Z bench", cpkCalc.getZBench(dataModel, lsl, usl));
		text += buildText("Z target", cpkCalc.getZTarget(dataModel, lsl, usl, target));
		text += buildText("Sigma Capability", cpkCalc.getSigmaCapability(dataModel, lsl, usl));
		
		text += buildText("mean", Double.valueOf(mean));
		text += buildText("stdDev", Double.valueOf(stdDev));
		
		text += buildText("min", cpkCalc.getMin(dataModel));
		text += buildText("max", cpkCalc.getMax(dataModel));
		text += buildText("mode", cpkCalc.getMode(dataModel));
		text += buildText("median", cpkCalc.getMedian(dataModel));
		// The count line is appended last and has no newline after it.
		text += "N = " + nf.format(cpkCalc.getCount(dataModel))+"";
		return text;
	}
	
	/**
	 * With the "#.####" format created above, ("Cp", 1.333333) gives "Cp = 1.3333\n", and a null
	 * value gives an empty string.
	 */
	protected String buildText(String text, Double value){
		if (value != null){
			return text + " = " + nf.format(value) + "\n";
		} else {
			return "";
		}
	}
	
	/**
	 * The unit goes straight after the number, so ("Defects", 2.5, "%") gives "Defects = 2.5%\n".
	 */
	protected String buildText(String text, Double value, String unit){
		if (value != null){
			return text + " = " + nf.format(value) + unit + "\n";
		} else {
			return "";
		}
	}
	
	public Double getT() {
		return target;
	}

	/**
	 * Unlike the field alone, the setter rebuilds the chart so the new target reaches the Cpm and
	 * Z target lines.
	 */
	public void setT(Double t) throws DataFormatException {
		this.target = t;
		updateChart();
	}
}
