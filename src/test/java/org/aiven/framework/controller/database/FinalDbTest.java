/*
 * Runs FinalDb against a database in the Robolectric application, with StepModel mapped by its
 * Table annotation to tb_test_step. The tests go through save, update, find and delete, both by
 * model and by where text. They also run raw SQL and read the rows back as DbModel.
 */
package org.aiven.framework.controller.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.aiven.framework.controller.database.annotation.Table;
import org.aiven.framework.controller.database.sqlite.DbModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FinalDbTest {
	private final FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication(), "test.db");

	@Test
	public void savesFindsUpdatesAndDeletesModels() {
		StepModel first = step(20170101, 1.5);
		db.save(first);
		db.save(step(20170102, 2));
		// save fills the id field with the generated key, which starts at 1.
		assertEquals(1, first.id);

		first.calorie = 3;
		first.done = true;
		db.update(first);
		// The row matched by the where text takes the values of the passed model, so the second
		// row's date becomes 20170109.
		db.update(step(20170109, 9), " date=20170102");
		// The text goes after WHERE, so order by and group by can ride along in it.
		List<StepModel> rows = db.findAllByWhere(StepModel.class, " uid='u1' order by date");
		assertEquals(3.0, rows.get(0).calorie, 0);
		assertTrue(rows.get(0).done);
		assertEquals(20170109, rows.get(1).date);

		db.delete(first);
		assertEquals(1, db.findAll(StepModel.class).size());
		// An empty where text deletes every row.
		db.deleteByWhere(StepModel.class, "");
		assertTrue(db.findAll(StepModel.class).isEmpty());
	}

	@Test
	public void rawSqlRunsOnTheModelTable() {
		db.checkTableExist(StepModel.class);
		// sum over an empty table yields SQL null, and the test expects getDouble to read it as 0.
		assertEquals(0, db.findDbModelBySQL("select sum(calorie) as total from tb_test_step").getDouble("total"), 0);
		db.save(step(20170101, 1));
		db.save(step(20170101, 2));
		db.save(step(20170102, 4));

		List<DbModel> rows = db.findDbModelListBySQL("select date, sum(calorie) as total from tb_test_step group by date order by date");
		assertEquals("20170101", rows.get(0).getString("date"));
		assertEquals(3.0, rows.get(0).getDouble("total"), 0);
		// A column the row lacks reads as 0.
		assertEquals(0, rows.get(1).getInt("missing"));
		assertEquals(2, db.findAllByWhere(StepModel.class, " uid='u1' group by date").size());
		// No matching row gives null rather than an empty DbModel.
		assertNull(db.findDbModelBySQL("select * from tb_test_step where date=0"));
	}

	private static StepModel step(int date, double calorie) {
		StepModel model = new StepModel();
		model.uid = "u1";
		model.date = date;
		model.calorie = calorie;
		return model;
	}

	@Table(name = "tb_test_step")
	static class StepModel {
		int id;
		String uid;
		int date;
		double calorie;
		boolean done;
	}
}
