/*
 * Reads every CashboxDocumentRealm from the default Realm, sorted by "sort", and shows their names
 * in a plain ListView. The Realm instance is opened in onCreate and kept in mRealm until
 * onDestroy, because the query results are read again on each row tap and must stay usable.
 */
package ru.melvono.mtskassa_instruction.ui.registration;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.annimon.stream.Stream;

import io.realm.Realm;

import java.util.List;

import ru.melvono.mtskassa_instruction.R;
import ru.melvono.mtskassa_instruction.model.CashboxDocumentRealm;
import ru.melvono.mtskassa_instruction.ui.pdf_viewer.PDFViewerExtendedActivity;

/**
 * Lists the documents for registering a cashbox in "sort" order; a row opens its file in the
 * document viewer.
 */
public class RegistrationCashobxListActivity extends AppCompatActivity {

    Realm mRealm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_backbutton);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.registration_category);

        Realm.init(this);
        mRealm = Realm.getDefaultInstance();
        // A tapped row's position indexes straight into this result, because the names shown were
        // taken from it in the same order.
        List<CashboxDocumentRealm> documents = mRealm.where(CashboxDocumentRealm.class).findAllSorted("sort");

        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                Stream.of(documents).map(CashboxDocumentRealm::getName).toList()));
        listView.setOnItemClickListener((parent, view, position, id) -> PDFViewerExtendedActivity.start(this,
                documents.get(position).getName(), documents.get(position).getFileName()));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed last, after super.onDestroy. Results from this instance can't be read once it is
        // closed.
        mRealm.close();
    }
}
