/*
 * Edits an axis's scale type: a combo offers numeric, labeled, date and date-list scales, and a
 * CardLayout panel shows a ScrollableMathAxisMapperEditor for numeric scales or a hint label for
 * the others. setTargets stores the axis and chart, then updateFields selects the combo item
 * matching the current mapper class and shows its card. While it does so, the inherited
 * updatingForm flag makes the combo listener ignore these changes. A choice made by the user warns
 * that series may be dropped, then changeScaleType builds a new mapper and an axis of the same
 * class and swaps them into the chart. It then re-creates the series bound to the old mapper and
 * asks the customizer to refresh its axes and series editors.
 */
package lt.selmera.chart.beans.editors;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.beans.MChart2D;
import lt.selmera.chart.beans.MChart2DCustomizer;
import lt.selmera.chart.chart2D.Axis2D;
import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Axis2DY;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.ScrollableAxis2DX;
import lt.selmera.chart.chart2D.ScrollableAxis2DY;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.mapper.DateListAxisMapper;
import lt.selmera.chart.mapper.ScrollableLabelAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;

/**
 *  AxisMapperEditor.
 *
 *  This editor labels as Scale. 
 */


public class AxisMapperEditor extends Editor {

    /**
     * Kept so changeScaleType can refresh the customizer's axes and series editors after the swap.
     */
    private MChart2DCustomizer customizer;

    // Target of this editor
    private MChart2D chart;
    /**
     * Set to the new axis in changeScaleType, so later edits act on the axis now in the chart.
     */
    private Axis2D axis;

    // Create subeditors
    private ScrollableMathAxisMapperEditor numericEditor;
    /**
     * Hint cards for the scale types with no editable properties; the date card shows rangeHint.
     */
    private JLabel labeledHint=new JLabel("Labels are automaticaly collected from series data.");
    private JLabel rangeHint=new JLabel("Range is calculated automaticaly.");
    private JLabel dateHint=new JLabel("List of Date instances is collected from series data.");

    private JPanel cardPanel;
    private JComboBox scaleTypeCombo;
    private JLabel scaleTypeLabel;


    /**
     * Each string is both a card key and a combo item. changeScaleType compares them with ==,
     * which matches because the combo model is built from these same constants.
     */
    private static final String NUMERIC_CARD="Numeric";
    private static final String LABELED_CARD="Labeled";
    private static final String DATE_CARD="Date";
    private static final String DATE_LIST_CARD="Date List";

    public AxisMapperEditor(MChart2DCustomizer customizer) {
        // Remember customizer
        this.customizer=customizer;

        // Build up the ui.
        initComponents();
        
        // Create subeditors
        numericEditor=new ScrollableMathAxisMapperEditor(customizer);

        // add component to the panel manually
        cardPanel.add(numericEditor,NUMERIC_CARD);
        cardPanel.add(labeledHint,LABELED_CARD);
        cardPanel.add(rangeHint,DATE_CARD);
        cardPanel.add(dateHint,DATE_LIST_CARD);

        // manually add items to combo box
        String[] elements={NUMERIC_CARD,
                           LABELED_CARD,
                           DATE_CARD,
                           DATE_LIST_CARD};
        scaleTypeCombo.setModel(new DefaultComboBoxModel(elements));

        // listen to combo changes
        scaleTypeCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                // syncScaleTypeCombo and showMapperEditor set this flag, so setting the combo from
                // code never starts a scale change.
                if(updatingForm) {
                    return;
                }
                // A combo change fires DESELECTED for the old item and SELECTED for the new one;
                // only SELECTED acts.
                if(itemEvent.getStateChange()==ItemEvent.DESELECTED) {
                    return;
                }

                String selectedType=(String)itemEvent.getItem();

                // The modal dialog only informs; the change goes ahead once it is dismissed.
                JOptionPane.
                        showMessageDialog(AxisMapperEditor.this,
                                          "Series which are not compatible with new "+
                                          "combination of axes types are removed from chart.","",JOptionPane.WARNING_MESSAGE);
                AxisMapperEditor.onScaleTypeChanged(AxisMapperEditor.this,selectedType);
            }
        });

    }


    /**
     * No check is made that the axis belongs to the chart; both are stored as given.
     */
    public void setTargets(Axis2D axis,MChart2D chart) {
        this.axis=axis;
        this.chart=chart;

        updateFields();
    }



    /**
     * The combo is synced before the card is shown; both read axis.getMapper(), so setTargets must
     * have run.
     */
    public void updateFields() {
        syncScaleTypeCombo();
        showMapperEditor();
    }


    /**
     * Maps the mapper class to its combo key. A mapper of none of the four types leaves
     * currentType null.
     */
    private void syncScaleTypeCombo() {
        // Synchronize combo with mapper type.
        updatingForm=true;
        AxisMapper mapper=axis.getMapper();
        String currentType=null;
        if(mapper instanceof ScrollableMathAxisMapper) {
            currentType=NUMERIC_CARD;
        } else if(mapper instanceof ScrollableLabelAxisMapper) {
            currentType=LABELED_CARD;
        } else if(mapper instanceof DateAxisMapper) {
            currentType=DATE_CARD;
        } else if(mapper instanceof DateListAxisMapper) {
            currentType=DATE_LIST_CARD;
        }
        scaleTypeCombo.setSelectedItem(currentType);
        updatingForm=false;
    }

    /**
     * Clears the numeric editor's temporary messages, then shows the card for the mapper's class.
     * Only the numeric card receives targets, since the others are plain labels, and each matching
     * branch resets updatingForm before returning.
     */
    private void showMapperEditor() {
        updatingForm=true;
        numericEditor.cleanTemporaryMessages();

        CardLayout cl=(CardLayout)(cardPanel.getLayout());
        AxisMapper mapper=axis.getMapper();

        if(mapper instanceof ScrollableMathAxisMapper) {
            numericEditor.setTargets((ScrollableMathAxisMapper)mapper,chart);
            cl.show(cardPanel,NUMERIC_CARD);
            updatingForm=false;
            return;
        }

        if(mapper instanceof ScrollableLabelAxisMapper) {
            cl.show(cardPanel,LABELED_CARD);
            updatingForm=false;
            return;
        }

        if(mapper instanceof DateAxisMapper) {
            cl.show(cardPanel,DATE_CARD);
            updatingForm=false;
            return;
        }

        if(mapper instanceof DateListAxisMapper) {
            cl.show(cardPanel,DATE_LIST_CARD);
            updatingForm=false;
            return;
        }

        // Reached only for a mapper of none of the four types.
        throw new IllegalArgumentException("Editor not available for this type of axis mapper.");
    }

    /**
     * Change axis to work with appropriate scale type.
     */
    private void changeScaleType(String scaleTypeKey) {
        Chart2D chart2D=chart.getChart();
        Axis2D oldAxis=axis;
        // The old mapper stops auto-adjusting before it is replaced. The new one is switched on
        // only at the end, after the series are re-added.
        AxisMapper oldMapper=oldAxis.getMapper();

        // mark old mapper as not auto adjustable.
        chart.setMapperAutoAdjustable(oldMapper,false);

        // Create mapper for this scale type
        ScrollableAxisMapper newMapper;
        // Default ranges: numeric 0.0 to 10.0, and a date list starts as an empty array.
        if(scaleTypeKey==NUMERIC_CARD) {
            newMapper=new ScrollableMathAxisMapper(0.0,10.0);
        } else if(scaleTypeKey==LABELED_CARD) {
            newMapper=new ScrollableLabelAxisMapper();
        } else if(scaleTypeKey==DATE_CARD) {
            // Example: the date scale spans from now to the same moment twelve months later, since
            // add(MONTH, 12) moves the calendar forward a year.
            Calendar calendar=Calendar.getInstance();
            Date startDate=calendar.getTime();
            calendar.add(Calendar.MONTH,12);
            Date endDate=calendar.getTime();
            newMapper=new DateAxisMapper(startDate,endDate);
        } else {
            // Date list
            newMapper=new DateListAxisMapper(new Date[0]);
        }

        //////////////////////////////////////////////////////////////////////
        // Create appropriate Axis class
        // Create axis and replace old one
        boolean setAsX=false;
        Axis2D newAxis;

        // The new axis keeps the exact class of the old one; equals is used, so subclasses do not
        // match. Any class other than Axis2DX, Axis2DY or ScrollableAxis2DX becomes a
        // ScrollableAxis2DY with setAsX false.
        Class oldClass=oldAxis.getClass();
        // The Class objects are loaded by name on first use and cached in the static fields.
        if(oldClass.equals(axis2DXClass==null? (axis2DXClass=loadClass("lt.selmera.chart.chart2D.Axis2DX")) : axis2DXClass)) {
            newAxis=new Axis2DX(newMapper);
            setAsX=true;
        } else if(oldClass.equals(axis2DYClass==null? (axis2DYClass=loadClass("lt.selmera.chart.chart2D.Axis2DY")) : axis2DYClass)) {
            newAxis=new Axis2DY(newMapper);
        } else if(oldClass.equals(scrollableAxis2DXClass==null? (scrollableAxis2DXClass=loadClass("lt.selmera.chart.chart2D.ScrollableAxis2DX")) : scrollableAxis2DXClass)) {
            newAxis=new ScrollableAxis2DX(newMapper);
            setAsX=true;
        } else {
            newAxis=new ScrollableAxis2DY(newMapper);
        }
        // This editor is retargeted to the new axis before the chart is changed.
        axis=newAxis;

        // Replace axis in the chart
        chart2D.replaceObject(oldAxis,newAxis);
        // Set axis.
        if(setAsX) {
            // Besides replacing the object, the new axis is registered as the chart's X or Y axis
            // according to setAsX.
            chart2D.setXAxis((Axis2DX)newAxis);
        } else {
            chart2D.setYAxis((Axis2DY)newAxis);
        }

        //////////////////////////////////////////////////////////////////////
        // Series management.
        ArrayList seriesList=new ArrayList();
        // Series are collected, all removed, then re-added in their original order, so the chart
        // keeps its order while some entries become new instances.
        ChartObject[] chartObjects=chart2D.getObjects();
        for(int i=0; i<chartObjects.length; i++) {
            if(chartObjects[i] instanceof AbstractChartSeries) {
                seriesList.add(chartObjects[i]);
            }
        }

        AbstractChartSeries series;
        // Remove all series from the chart.
        Iterator seriesIter=seriesList.iterator();
        while(seriesIter.hasNext()) {
            chart.removeSeries((AbstractChartSeries)seriesIter.next());
        }

        // Add series back, recreating those bound to the old mapper.
        seriesIter=seriesList.iterator();
        while(seriesIter.hasNext()) {
            series=(AbstractChartSeries)seriesIter.next();
            AbstractChartSeries seriesToAdd=series;
            boolean skip=false;

            // Only the side whose axis changed is checked. A series whose mapper on that side is
            // the old mapper (compared by identity) is rebuilt with the same data model and the
            // same mapper on the other side.
            if(setAsX) {
                if(MChart2D.getXMapperOfSeries(series)==oldMapper) {
                    // Create new series with the new x mapper
                    AxisMapper xMapper=newMapper;
                    AxisMapper yMapper=MChart2D.getYMapperOfSeries(series);
                    seriesToAdd=MChart2D.createSeries(series.getClass(),series.getDataModel(),xMapper,yMapper);

                    // A null from createSeries means this series class could not be built with
                    // these mappers. Such a series is not re-added, which is the removal the
                    // warning announced.
                    if(seriesToAdd==null) {
                        // no appropriate constructor & cannot copy properties.
                        skip=true;
                    }
                }
            } else {
                if(MChart2D.getYMapperOfSeries(series)==oldMapper) {
                    // Create new series with the new y mapper
                    AxisMapper xMapper=MChart2D.getXMapperOfSeries(series);
                    AxisMapper yMapper=newMapper;
                    seriesToAdd=MChart2D.createSeries(series.getClass(),series.getDataModel(),xMapper,yMapper);

                    if(seriesToAdd==null) {
                        // no appropriate constructor & cannot copy properties.
                        skip=true;
                    }
                }
            }

            if(!skip) {
                // A rebuilt series gets the old series' properties copied over; unaffected series
                // are re-added unchanged.
                if(seriesToAdd!=series) {
                    SeriesEditor.copyProperties(series,seriesToAdd);
                }
                chart.addSeries(seriesToAdd);
            }
        }

        // The customizer refreshes run after the chart is fully updated, so both editors see the
        // new axis and series; focus then returns to the combo.
        chart.setMapperAutoAdjustable(newMapper,true);
        customizer.updateAxesEditor();
        customizer.updateSeriesEditor();
        scaleTypeCombo.requestFocus();
    }


    /**
     * Row 0 holds the label and combo anchored west. Row 1 holds the card panel, which spans three
     * columns and takes all extra space.
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        scaleTypeLabel = new JLabel();
        scaleTypeCombo = new JComboBox();
        cardPanel = new JPanel();

        setLayout(new GridBagLayout());

        scaleTypeLabel.setText("Scale type:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 12);
        add(scaleTypeLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(scaleTypeCombo, gridBagConstraints);

        cardPanel.setLayout(new CardLayout());
        cardPanel.setBorder(new CompoundBorder(
                new TitledBorder("Scale properties:"),
                new EmptyBorder(new Insets(2, 12, 12, 12))));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(12, 0, 0, 0);
        add(cardPanel, gridBagConstraints);

    }


    /**
     * Static hook used by the combo listener; it only delegates to changeScaleType.
     */
    static void onScaleTypeChanged(AxisMapperEditor editor,String scaleTypeKey) {
        editor.changeScaleType(scaleTypeKey);
    }

    /**
     * A missing class turns the checked ClassNotFoundException into NoClassDefFoundError, an
     * Error, so callers need no handling.
     */
    static Class loadClass(String className) {
        Class clazz;
        try
        {
            clazz = Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clazz;
    }

    /**
     * Caches for the classes compared in changeScaleType; null until first needed.
     */
    static Class axis2DXClass;
    static Class axis2DYClass;
    static Class scrollableAxis2DXClass;

}
