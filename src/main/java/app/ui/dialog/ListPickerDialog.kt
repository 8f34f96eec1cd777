package app.ui.dialog

import android.app.Dialog
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.helpers.createDialogWithView
import com.norneno.presentation.base.adapter.SimpleStringAdapter

/**
 * Простой диалог Recycler с настраиваемой обработкой нажатий
 * Использовать можно как лямбдой, так и отдельной функцией
 *
 */
class ListPickerDialog constructor(
    context: Context,
    items: List<String>,
    title: String
) {

    var onItemSelected: ((Int) -> Unit)? = null
    private val dialog: Dialog

    /**
     * Создание Recycler для диалога и его адаптеры
     * И непосредственно сам диалог
     *
     */
    init {
        // The click handler is set after the dialog exists because it dismisses that dialog.
        val adapter = SimpleStringAdapter()
        adapter.setItems(items)
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        dialog = createDialogWithView(
                context = context,
                title = title,
                view = recyclerView
        )
        adapter.setOnItemClickListener { position ->
            onItemSelected?.invoke(position)
            dialog.dismiss()
        }
    }

    fun show() {
        dialog.show()
    }
}
