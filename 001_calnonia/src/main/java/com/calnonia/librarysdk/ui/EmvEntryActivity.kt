/*
 * Runs an EMV transaction screen. It reads an EmvTransaction from the launching intent as JSON,
 * checks its TMS host and hands it to EmvEntryVM. The view model's emvState LiveData then drives
 * the status text and progress bar. onCreate sets the layout before setup and the observers, so
 * the lazy view lookups find their views. On success the activity returns the result bundle to its
 * caller and closes itself.
 */
package com.calnonia.librarysdk.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnonia.librarysdk.di.getInjector
import com.calnonia.librarysdk.helper.inflateDialog
import com.calnonia.librarysdk.model.EmvResult
import com.calnonia.librarysdk.model.EmvTransaction
import com.calnonia.mylibrary.R

class EmvEntryActivity : AppCompatActivity() {

    /**
     * Lazy, so the transaction's terminalId is read only when the view model is first requested.
     * The injector builds the processor that the factory passes into EmvEntryVM.
     */
    private val factory by lazy {
        getInjector().provideEmvProcessor(this, emvTransaction?.terminalId.toString())
            .let { EmvEntryVM.ViewModelFactory(it) }
    }
    private val viewModel by viewModels<EmvEntryVM> { factory }

    /**
     * Parsed once from the JSON string under DATA_KEY. It stays null when the intent or the extra
     * is missing.
     */
    private val emvTransaction by lazy {
        intent?.getStringExtra(DATA_KEY)?.let {
            Gson().fromJson<EmvTransaction>(it, object : TypeToken<EmvTransaction>() {}.type)
        }
    }
    private val progressBar by lazy { findViewById<ProgressBar>(R.id.emvProgressbar) }
    private val status by lazy { findViewById<TextView>(R.id.emvStatus) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emv_entry)
        setup()
        setupObservers()
    }

    private fun setupObservers() {
        // Null values are skipped. An error is shown as a stopped loading state, so its message
        // stays visible while the progress bar hides.
        viewModel.emvState.observe(this@EmvEntryActivity) { data ->
            data ?: return@observe
            when (data) {
                is EmvResult.Loading -> showMessage(data)
                is EmvResult.Error -> {
                    showMessage(EmvResult.Loading(false, data.error))
                }
                is EmvResult.Success -> {
                    Log.d(TAG, data.data.toString())
                    processSuccess(data.data)
                }
            }
        }
    }

    /**
     * Copies every extra from the processor's bundle into the result intent, so the caller
     * receives it with RESULT_OK.
     */
    private fun processSuccess(bundle: Bundle) {
        setResult(RESULT_OK, Intent().apply { putExtras(bundle) })
        finish()
    }

    /**
     * A missing transaction or an unmatched TMS host shows a dialog instead of starting EMV, and
     * the activity stays open.
     */
    private fun setup() {
        if (emvTransaction == null) {
            inflateDialog(title = "Attention", message = "Invalid emv details passed")
            return
        }
        // Only TMS hosts belonging to known providers are accepted
        emvTransaction!!.takeIf {
            // Only the first check ignores case; the other two must match exactly. For example,
            // "MEDUSA:1234" passes, but "3LINE:1234" does not.
            it.tmsIp.contains("medusa", true) || it.tmsIp.contains("threeline") || it.tmsIp.contains("3line")
        }
            ?.let { viewModel.startEmv(emvTransaction!!) }
                ?: inflateDialog(title = "Invalid details", message = "Unknown tms ip and port passed")
    }

    @SuppressLint("SetTextI18n")
    private fun showMessage(state: EmvResult.Loading) {
        Log.d(TAG, "showMessage()")
        // Updates run on the UI thread because callers may report from other threads. A false
        // isLoading hides the bar, as for errors.
        runOnUiThread {
            status.text = state.message
            status.visibility = View.VISIBLE
            progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE
        }
    }

    companion object {
        private val TAG = EmvEntryActivity::class.java.name
        /**
         * Intent extra key under which callers must put the transaction JSON.
         */
        const val DATA_KEY = "DATA_KEY"
    }
}
