/*
 * Lets the user draw a Moore or Mealy state diagram, edit it with touch gestures and dialogs,
 * check that it is complete and deterministic, and pass it to the design activity. A setup dialog
 * at start fixes the machine type and the input and output counts, and fills the shared edit
 * dialog with that many clickable bit cells. MyView draws the diagram and routes touches to its
 * GestureListener. The listener works through the activity's shared selection fields and the
 * transition-mode flag set by the arrow button. The design button validates the diagram, flattens
 * it into serializable simple states and starts sequentialDesign with them as extras.
 */
package com.brilevia.digitalcircuitdesign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the whole diagram model as two parallel lists, states and transitions, plus the gesture
 * state that every handler below reads and writes.
 */
public class stateDiagram extends Activity {
    
    /**
     * Stays null until the setup dialog is applied, so before then neither the Moore nor the Mealy
     * label branch in onDraw runs.
     */
    private Options.System systemType;
    
    /**
     * Both counts default to 1 and are set from a slider as progress + 1, so they are never below
     * 1.
     */
    private int nInputs = 1;
    private int nOutputs = 1;
    
    /**
     * Index order matters: the design step builds a SimpleState list with the same indices and
     * resolves end states through indexOf.
     */
    private ArrayList<State> states = new ArrayList<State>();
    private ArrayList<StateTransition> stateTransitions = new ArrayList<StateTransition>();
    /**
     * Only ever incremented, so new states are named Q0, Q1, Q2 and so on, and a removed state's
     * name is not reused.
     */
    private int stateCounter;
    
    private View view;
    
    /**
     * Selection set by onDown; a state hit takes precedence, and a transition tag is picked only
     * when no state was hit.
     */
    private State selectedState = null;
    private StateTransition selectedTag = null;
    /**
     * The pending transition in transition mode: set by the first tapped state, and completed and
     * cleared by the second.
     */
    private StateTransition currentTransition = null;
    /**
     * When true, taps and double taps build transitions; when false, taps create states and drags
     * move them.
     */
    private boolean drawTransitions = false;
    
    //edit dialog
    private View editDialogLayout;
    /**
     * These views belong to one edit dialog layout that is reused by every long-press dialog, so
     * its cells keep their count for the whole session.
     */
    private EditText label;
    private TableRow input;
    private TableRow output;
    private TextView labelTV;
    private TextView inputTV;
    private TextView outputTV;
    /**
     * Makes the transition-mode tip toast appear only on the first press of the arrow button.
     */
    private boolean firstTimeClickingArrowButton = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Final because the setup dialog's Apply listener uses it later to inflate the bit cells.
        final LayoutInflater inflater = getLayoutInflater();
        //load edit dialog layout
        editDialogLayout = inflater.inflate(R.layout.state_diagram_edit_dialog, null);
        label = (EditText)editDialogLayout.findViewById(R.id.labelEditText);
        input = (TableRow)editDialogLayout.findViewById(R.id.inputTableRow);
        output = (TableRow)editDialogLayout.findViewById(R.id.outputTableRow);
        labelTV = (TextView)editDialogLayout.findViewById(R.id.labelTextView);
        inputTV = (TextView)editDialogLayout.findViewById(R.id.inputTextView);
        outputTV = (TextView)editDialogLayout.findViewById(R.id.outputTextView);
        
        final View setupDialogLayout = inflater.inflate(R.layout.sequential_setup_dialog, null);
        ((SeekBar)setupDialogLayout.findViewById(R.id.seekBarSeqNInputs)).setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView tv = (TextView)setupDialogLayout.findViewById(R.id.textViewSeqNInputs);
                // The slider is zero-based, so progress 0 means one input; the field changes on
                // every move, not only on Apply.
                nInputs = progress + 1;
                tv.setText(getString(R.string.input_count) + nInputs);
            }
        });
        ((SeekBar)setupDialogLayout.findViewById(R.id.seekBarSeqNOutputs)).setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView tv = (TextView)setupDialogLayout.findViewById(R.id.textViewSeqNOutputs);
                // Same mapping as the input slider: progress 2 gives three outputs.
                nOutputs = progress + 1;
                tv.setText(getString(R.string.output_count) + nOutputs);
            }
        });
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.system_specifications));
        builder.setView(setupDialogLayout);
        
        builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                RadioButton rb = (RadioButton)setupDialogLayout.findViewById(R.id.mooreRadioButton);
                // Any state other than the Moore radio button being checked counts as Mealy.
                if (rb.isChecked())
                    systemType = Options.System.MOORE;
                else
                    systemType = Options.System.MEALY;
                
                // The edit dialog's cell rows are filled only here, so the long-press code that
                // reads getChildAt(i) for i below nInputs or nOutputs depends on Apply having run
                // first.
                for (int i = 0; i < nInputs; ++i) {
                    TextView tv = (TextView)inflater.inflate(R.layout.cell, input, false);
                    tv.setOnClickListener(new onClickCell());
                    input.addView(tv);
                }
                
                for (int i = 0; i < nOutputs; ++i) {
                    TextView tv = (TextView)inflater.inflate(R.layout.cell, output, false);
                    tv.setOnClickListener(new onClickCell());
                    output.addView(tv);
                }
                
                Toast.makeText(stateDiagram.this, R.string.tip_normal_mode, Toast.LENGTH_LONG).show();
            }
        });
        
        AlertDialog dialog = builder.create();
        // Touching outside must not dismiss it, because cancelling the setup dialog ends the
        // activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
        
        // The dialog is shown before the content view is set; the drawing view is added into the
        // layout's container so it sits inside the activity's layout and buttons.
        view = new MyView(this);
        setContentView(R.layout.activity_state_diagram);
        LinearLayout stateDiagramLayout = (LinearLayout)findViewById(R.id.stateDiagramLayout);
        stateDiagramLayout.addView(view);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
//      Logic placed in onSizeChanged
    }
    
    /**
     * Arrow button handler: toggles transition mode, marks it with a grey background, and on
     * leaving it drops any half-built transition and clears every state highlight.
     */
    public void onClickArrowButton(View v) {
        if (this.firstTimeClickingArrowButton) {
            this.firstTimeClickingArrowButton = false;
            Toast.makeText(stateDiagram.this, R.string.tip_transition_mode, Toast.LENGTH_LONG).show();
        }
        if (drawTransitions)
            drawTransitions = false;
        else
            drawTransitions = true;
        if (drawTransitions)
            view.setBackgroundColor(Color.GRAY);
        else {
            view.setBackgroundColor(Color.WHITE);
            currentTransition = null;
            for (State s : states)
                s.unselect();
            view.invalidate();
        }
    }
    
    /**
     * Design button handler. It runs three checks in order, each of which highlights the offending
     * items and returns with a toast: no states, any field still unset ("_"), and non-determinism.
     * Only then does it serialize the diagram and start the design activity.
     */
    public void onClickDesignButton(View v) {
        List<State> unsetStates = new ArrayList<State>();
        List<StateTransition> unsetTransitions = new ArrayList<StateTransition>();
        boolean error = false;
        // One slot per input combination: with three inputs, 1 << 3 gives 8 slots.
        final int highInput = 1 << nInputs;
        int[] occurrences = new int[highInput];
        
        if (states.isEmpty()) {
            Toast.makeText(stateDiagram.this, R.string.no_states, Toast.LENGTH_LONG).show();
            view.invalidate();
            return;
        }
        
        for (State s : states) {
            s.unselect();
            // "_" marks an unset value; state outputs only matter for Moore machines, because
            // Mealy outputs live on the transitions.
            if (systemType == Options.System.MOORE && s.getOutput().equals("_")) {
                s.select();
                unsetStates.add(s);
            }
        }
        
        for (StateTransition t : stateTransitions) {
            if (t.getInput().equals("_")) {
                t.select();
                unsetTransitions.add(t);
            }
        }
        
        // The non-short-circuit or evaluates both sides, but both lists are already complete, so
        // it yields the same result as a short-circuit or here.
        if ((!unsetStates.isEmpty()) | (!unsetTransitions.isEmpty())) {
            Toast.makeText(stateDiagram.this, R.string.not_fully_specified, Toast.LENGTH_LONG).show();
            view.invalidate();
            return;
        }
        
        //determinism check
        for (State s : states) {
            // Collects the outgoing transitions of the state, self-loops included.
            List<StateTransition> startTransitions = new ArrayList<StateTransition>();
            
            for (StateTransition t : stateTransitions)
                if (t.getStartState() == s)
                    startTransitions.add(t);
            
            Arrays.fill(occurrences, 0);
            for (int i = 0; i < highInput; ++i) {
                // Turns i into a zero-padded binary string of nInputs digits: with nInputs 3 and i
                // 2, toBinaryString gives "10", the format pads it to " 10", and the replace gives
                // "010".
                String binaryIntString = String.format("%" + nInputs + "s", Integer.toBinaryString(i)).replace(' ', '0');
                for (StateTransition t : startTransitions)
                    if (t.containsInput(binaryIntString))
                        occurrences[i]++;
            }
            
            // Each input combination must be accepted by exactly one outgoing transition. Zero
            // means the state has no move for that input, and more than one means it has a choice;
            // either one flags the state.
            for (int i = 0; i < highInput; ++i)
                if (occurrences[i] == 0 || occurrences[i] > 1) {
                    s.select();
                    error = true;
                }
        }
        
        if (error) {
            Toast.makeText(stateDiagram.this, R.string.not_deterministic, Toast.LENGTH_LONG).show();
            view.invalidate();
            return;
        }
        
        /*
         * Build a collection of states without a graph structure and with ArrayList<SimpleTransition>
         * instead of ArrayList<StateTransition>, which is serialized and passed to the design activity.
         */ 
        ArrayList<SimpleState> simpleStates = new ArrayList<SimpleState>();
        // All simple states are created first so that the transitions built in the next loop can
        // point at the simple state of their end state by shared index.
        for (State s : states)
            simpleStates.add(new SimpleState(s.getLabel(), s.getOutput()));
        // Also clears highlights left on states by the determinism check before the diagram leaves
        // this screen.
        for (State s : states) {
            s.unselect();
            ArrayList<SimpleTransition> simpleTransitions = new ArrayList<SimpleTransition>();
            for (StateTransition t : stateTransitions)
                if (t.getStartState() == s)
                    simpleTransitions.add(new SimpleTransition(t.getInput(), t.getOutput(), simpleStates.get(states.indexOf(t.getEndState()))));
            simpleStates.get(states.indexOf(s)).setTransitions(simpleTransitions);
        }
        
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            // An exception here is ignored, and the buffer then holds whatever was written before
            // it.
            new ObjectOutputStream(buf).writeObject(simpleStates);
        } catch (IOException e1) {}
        
        Intent i = new Intent(getApplicationContext(), sequentialDesign.class);
        // Extra keys are prefixed with the app name string, so the receiving activity must build
        // the same keys.
        i.putExtra(getString(R.string.app_name) + ".systemType", systemType);
        i.putExtra(getString(R.string.app_name) + ".nInputs", nInputs);
        i.putExtra(getString(R.string.app_name) + ".nOutputs", nOutputs);
        i.putExtra(getString(R.string.app_name) + ".states", buf.toByteArray());
        startActivity(i);
    }
    
    /**
     * Cycles a bit cell through 0, 1 and X on each tap; text outside those three values is left
     * unchanged.
     */
    public class onClickCell implements OnClickListener {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView)v;
            if (tv.getText().toString().equals("0"))
                tv.setText("1");
            else if (tv.getText().toString().equals("1"))
                tv.setText("X");
            else if (tv.getText().toString().equals("X"))
                tv.setText("0");
        }
    }
    
    //@formatter:off
    public class MyView extends View {
        /**
         * Arrow image passed to transitions created by a single tap; self-loops made by double tap
         * get null, and onDraw never draws an arrow for them.
         */
        Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow10x10);
        GestureDetector gestureDetector;
        Paint textPaint = new Paint();
        /**
         * Set by any scroll so onTouchEvent can release a dragged state when the finger lifts.
         */
        boolean fromScroll = false;
        /**
         * Current view size, kept for building new states and for updateOctant calls during drags.
         */
        private int w, h;
        
        public MyView(Context context) {
            super(context);
            
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Align.CENTER);
            textPaint.setStyle(Style.FILL);
            
            this.setBackgroundColor(Color.WHITE);
            
            gestureDetector = new GestureDetector(context, new GestureListener());
        }
        
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            this.w = w;
            this.h = h;
            Configuration cfg = getResources().getConfiguration();
            
            for (State s : states)
                switch (cfg.orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        s.setCenter(w * s.getY() / oldh, h - (h * s.getX() / oldw));
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        s.setCenter(w - (w * s.getY() / oldh), h * s.getX() / oldw);
                        break;
                    default:
                        break;
                }
            
            for (State s : states)
                s.updateOctant(w, h);
            
            for (StateTransition t : stateTransitions)
                t.updateTransition();
            
            super.onSizeChanged(w, h, oldw, oldh);
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // This is checked before the event is forwarded, so the end of a drag clears the moved
            // state's selection, which the gesture detector would otherwise leave in place.
            if (e.getAction() == MotionEvent.ACTION_UP && fromScroll) {
                fromScroll = false;
                if (selectedState != null) {
                    selectedState.unselect();
                    selectedState = null;
                    invalidate();
                }
            }
            return gestureDetector.onTouchEvent(e);
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
            String displayLabel = "";
            
            // Transitions are drawn before states, so the circles cover arc ends and labels sit on
            // top.
            for (StateTransition t : stateTransitions) {
                Paint tPaint = t.getPaint();
                canvas.drawArc(t.getOval(), t.getStartAngle(), t.getSweepAngle(), false, tPaint);
                if (t.getStartState() != t.getEndState())
                    canvas.drawBitmap(t.getArrowBitmap(), t.getArrowCenter().x, t.getArrowCenter().y, tPaint);
                
                // A Moore transition shows only its input, because the output belongs to the
                // state; a Mealy transition shows input/output, for example "01/1".
                if (systemType == Options.System.MOORE)
                    displayLabel = t.getInput();
                else if (systemType == Options.System.MEALY)
                    displayLabel = t.getInput() + "/" + t.getOutput();
                
                // The tag text takes the transition's colour, so a highlighted transition's label
                // stands out too. The colour is reset to black before the states are drawn.
                textPaint.setColor(tPaint.getColor());
                canvas.drawText(displayLabel, t.getTagCenter().x, t.getTagCenter().y, textPaint);
            }
            
            textPaint.setColor(Color.BLACK);
            
            for (State s : states) {
                Paint sPaint = s.getPaint();
                canvas.drawCircle(s.getX(), s.getY(), s.getRadius(), sPaint);
                // Label size scales with the circle: a radius of 40 gives a text size of about 26.
                textPaint.setTextSize(s.getRadius() * 2 / 3);
                
                if (systemType == Options.System.MOORE)
                    displayLabel = s.getLabel() + "/" + s.getOutput();
                else if (systemType == Options.System.MEALY)
                    displayLabel = s.getLabel();
                
                canvas.drawText(displayLabel, s.getX(), s.getY(), textPaint);
            }
        }
        
        private class GestureListener extends SimpleOnGestureListener {
            /**
             * Shared with the edit dialog's checkbox listener and Apply handler; the dismiss
             * listener resets it.
             */
            private boolean removeChecked;
            private final String[] items = {getString(R.string.remove)};
            
            @Override
            public boolean onDown(MotionEvent e) {
                float x, y;
                x = e.getX();
                y = e.getY();
                
                //if nothing selected then select
                for (State s : states)
                    if (selectedState == null && s.isSelected(x, y))
                        selectedState = s;
                if (selectedState == null)
                    for (StateTransition t : stateTransitions)
                        if (selectedTag == null && t.isTagSelected(x, y))
                            selectedTag = t;
                
                MyView.this.invalidate();
                return true;
            }
            
            @Override
            public void onShowPress(MotionEvent e) {}
            
            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                if (selectedState != null) {
                    if (drawTransitions && e.getAction() == MotionEvent.ACTION_UP) {
                        StateTransition returnTransition = new StateTransition(stateDiagram.this.selectedState, null);
                        returnTransition.setEndState(selectedState);
                        int transitionExists = 0;
                        for (StateTransition t : stateTransitions)
                            if (returnTransition.compareTo(t) == 0)
                                transitionExists++;
                        if (transitionExists < 8) {
                            returnTransition.setTransitionNumber(transitionExists);
                            stateTransitions.add(returnTransition);
                            selectedState.incSelfTransitionsCount();
                            for (StateTransition t : stateTransitions)
                                if (t.containsState(selectedState))
                                    t.updateTransition();
                        } else
                            Toast.makeText(stateDiagram.this, R.string.autotransition_limit, Toast.LENGTH_LONG).show();
                        
                        // The highlight is kept when the double-tapped state is also the start of
                        // a pending transition, so that start stays visible.
                        if (currentTransition == null || selectedState != currentTransition.getStartState())
                            selectedState.unselect();
                    } else
                        selectedState.unselect();
                    selectedState = null;
                } else if (selectedTag != null) {
                    selectedTag.unselect();
                    selectedTag = null;
                }
                MyView.this.invalidate();
                return true;
            }
            
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float x, y;
                x = e2.getX();
                y = e2.getY();
                fromScroll = true;
                
                if (selectedState != null) {
                    if (!drawTransitions) {
                        selectedState.setCenter(x, y);
                        selectedState.updateOctant(w, h);
                        for (StateTransition t : stateTransitions)
                            if (t.containsState(selectedState))
                                t.updateTransition();
                    } else {
                        selectedState.unselect();
                        selectedState = null;
                    }
                } else if (selectedTag != null) {
                    selectedTag.unselect();
                    selectedTag = null;
                }
                MyView.this.invalidate();
                return true;
            }
            
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return true;
            }
            
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                float x, y;
                x = e.getX();
                y = e.getY();
                
                if (drawTransitions) {
                    if (selectedState != null)
                        if (currentTransition == null)
                            currentTransition = new StateTransition(selectedState, bMap);
                        else {
                            int transitionExists = 0;
                            currentTransition.setEndState(selectedState);
                            for (StateTransition t : stateTransitions)
                                if (currentTransition.compareTo(t) == 0)
                                    transitionExists++;
                            
                            // The 8 limit applies only to self-loops; between two different
                            // states, the count of equal transitions just becomes the new arc's
                            // index, so parallel arcs are drawn apart.
                            if (transitionExists >= 8 && currentTransition.getStartState() == selectedState) {
                                Toast.makeText(stateDiagram.this, "Only up to 8 autotransitions supported", Toast.LENGTH_LONG).show();
                            } else {
                                if (currentTransition.getStartState() == selectedState)
                                    selectedState.incSelfTransitionsCount();
                                currentTransition.setTransitionNumber(transitionExists);
                                stateTransitions.add(currentTransition);
                                for (StateTransition t : stateTransitions)
                                    if (t.containsState(selectedState))
                                        t.updateTransition();
                            }
                            
                            // Both ends are unhighlighted whether or not the transition was added,
                            // so a rejected transition leaves nothing selected.
                            currentTransition.getStartState().unselect();
                            selectedState.unselect();
                            currentTransition = null;
                        }
                } else if (selectedState != null)
                    selectedState.unselect();
                else if (selectedTag == null) { //create only if nothing is selected
                    // New states have radius 40 and take the current view size for their
                    // placement.
                    states.add(new State(x, y, 40, "Q" + stateCounter, w, h));
                    stateCounter++;
                }
                
                // The reference is cleared without calling unselect, so a state that just started
                // a pending transition stays highlighted until the second tap.
                if (selectedState != null)
                    selectedState = null;
                else if (selectedTag != null) {
                    selectedTag.unselect();
                    selectedTag = null;
                }
                MyView.this.invalidate();
                
                return true;
            }
            
            @Override
            public void onLongPress(MotionEvent e) {
                float x, y;
                x = e.getX();
                y = e.getY();
                
                if (selectedState != null) {
                    if (!drawTransitions) {
                        labelTV.setVisibility(View.VISIBLE);
                        label.setVisibility(View.VISIBLE);
                        label.setText(selectedState.getLabel());
                        inputTV.setVisibility(View.GONE);
                        input.setVisibility(View.GONE);
                        if (systemType == Options.System.MOORE) {
                            outputTV.setVisibility(View.VISIBLE);
                            output.setVisibility(View.VISIBLE);
                            
                            // An unset output shows as all zeros; otherwise each character of the
                            // stored string goes into one cell, so output "1X0" fills three cells
                            // with 1, X and 0.
                            if (selectedState.getOutput().equals("_"))
                                for (int i = 0; i < nOutputs; ++i)
                                    ((TextView)output.getChildAt(i)).setText("0");
                            else
                                for (int i = 0; i < nOutputs; ++i)
                                    ((TextView)output.getChildAt(i)).setText(selectedState.getOutput().substring(i, i + 1));
                        } else if (systemType == Options.System.MEALY) {
                            outputTV.setVisibility(View.GONE);
                            output.setVisibility(View.GONE);
                        }
                    } else {
                        selectedState.unselect();
                        selectedState = null;
                        MyView.this.invalidate();
                    }
                } else if (selectedTag != null) {
                    labelTV.setVisibility(View.GONE);
                    label.setVisibility(View.GONE);
                    inputTV.setVisibility(View.VISIBLE);
                    input.setVisibility(View.VISIBLE);
                    if (selectedTag.getInput().equals("_"))
                        for (int i = 0; i < nInputs; ++i)
                            ((TextView)input.getChildAt(i)).setText("0");
                    else
                        for (int i = 0; i < nInputs; ++i)
                            ((TextView)input.getChildAt(i)).setText(selectedTag.getInput().substring(i, i + 1));
                    
                    if (systemType == Options.System.MOORE) {
                        outputTV.setVisibility(View.GONE);
                        output.setVisibility(View.GONE);
                    } else if (systemType == Options.System.MEALY) {
                        outputTV.setVisibility(View.VISIBLE);
                        output.setVisibility(View.VISIBLE);
                        if (selectedTag.getOutput().equals("_"))
                            for (int i = 0; i < nOutputs; ++i)
                                ((TextView)output.getChildAt(i)).setText("0");
                        else
                            for (int i = 0; i < nOutputs; ++i)
                                ((TextView)output.getChildAt(i)).setText(selectedTag.getOutput().substring(i, i + 1));
                    }
                }
                // Matches exactly the two cases above that filled the dialog; a long press on
                // empty space or on a state in transition mode shows nothing.
                if ((selectedState != null && !drawTransitions) || selectedTag != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(stateDiagram.this);
                    builder.setView(editDialogLayout);
                    builder.setMultiChoiceItems(items, null, new OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            removeChecked = isChecked;
                        }
                    });
                    builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Remove takes precedence over any edits made in the same dialog.
                            if (removeChecked) {
                                if (selectedState != null) {
                                    // Matching transitions are collected first and removed
                                    // afterwards, because removing from stateTransitions while
                                    // iterating it would throw ConcurrentModificationException.
                                    ArrayList<StateTransition> toRemove = new ArrayList<StateTransition>();
                                    for (StateTransition t : stateTransitions)
                                        if (t.containsState(selectedState)) {
                                            toRemove.add(t);
                                        }
                                    
                                    for (StateTransition t : toRemove)
                                        stateTransitions.remove(t);
                                    
                                    states.remove(selectedState);
                                }
                                if (selectedTag != null) {
                                    // Renumbers the remaining equal transitions above the removed
                                    // one, so their indices stay contiguous: removing index 1 of
                                    // 0, 1, 2 turns 2 into 1.
                                    for (StateTransition t : stateTransitions)
                                        if (t.compareTo(selectedTag) == 0 && t.getTransitionNumber() > selectedTag.getTransitionNumber())
                                            t.setTransitionNumber(t.getTransitionNumber() - 1);
                                    
                                    if (selectedTag.getStartState() == selectedTag.getEndState())
                                        selectedTag.getStartState().decSelfTransitionsCount();
                                    stateTransitions.remove(selectedTag);
                                }
                            } else {
                                if (selectedState != null) {
                                    String labelValue = label.getText().toString();
                                    // An empty label keeps the old name.
                                    if (!TextUtils.isEmpty(labelValue)) {
                                        selectedState.setLabel(labelValue);
                                    }
                                    if (systemType == Options.System.MOORE) {
                                        String outputValue = "";
                                        // The cell texts are joined in order, so cells 1, X give
                                        // "1X"; the length always equals nOutputs.
                                        for (int i = 0; i < nOutputs; ++i)
                                            outputValue = outputValue + ((TextView)output.getChildAt(i)).getText().toString();
                                        selectedState.setOutput(outputValue);
                                    }
                                }
                                if (selectedTag != null) {
                                    String inputValue = "";
                                    for (int i = 0; i < nInputs; ++i)
                                        inputValue = inputValue + ((TextView)input.getChildAt(i)).getText().toString();
                                    // Saving always writes real digits, so after an edit the
                                    // transition no longer counts as unset.
                                    selectedTag.setInput(inputValue);
                                    
                                    if (systemType == Options.System.MEALY) {
                                        String outputValue = "";
                                        for (int i = 0; i < nOutputs; ++i)
                                            outputValue = outputValue + ((TextView)output.getChildAt(i)).getText().toString();
                                        selectedTag.setOutput(outputValue);
                                    }
                                }
                            }
                        }
                    });
                    
                    AlertDialog dialog = builder.create();
                    
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Apply also ends in a dismiss, so a Remove checked in this dialog,
                            // applied or not, never carries over to the next one.
                            removeChecked = false;
                            // Selection is cleared on every close, whether by Apply or by cancel.
                            if (selectedState != null) {
                                selectedState.unselect();
                                selectedState = null;
                            } else if (selectedTag != null) {
                                selectedTag.unselect();
                                selectedTag = null;
                            }
                            // Redraws, then detaches the shared edit layout from this dialog,
                            // because a view that still has a parent cannot be set into the next
                            // dialog.
                            MyView.this.invalidate();
                            ((ViewGroup)editDialogLayout.getParent()).removeView(editDialogLayout);
                        }
                    });
                    
                    dialog.show();
                }
            }
        }
    }
    //@formatter:on
}
