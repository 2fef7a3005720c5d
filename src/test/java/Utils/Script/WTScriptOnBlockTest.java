package Utils.Script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wildtangent.webdriver.Engine;

class WTScriptOnBlockTest
{
	public static class Host
	{
		public boolean go, deep;
		public int hits, deeps;

		public boolean isGo() { return go; }
		public boolean isDeep() { return deep; }
		public void hit() { hits++; }
		public void dive() { deeps++; }
	}

	@Test
	void anOnBlockRunsAtEveryCheckItsConditionHoldsAndItsIfbOnlyWhenItsOwnHolds(@TempDir Path dir) throws Exception
	{
		Path file = dir.resolve("on.txt");
		Files.writeString(file, "on(h.isGo())\n{\nh.hit()\nifb(h.isDeep())\n{\nh.dive()\n}\n}\n");
		Host h = new Host();
		WTScript script = new WTScript();
		script.setEvaluator(new WTEvaluator(name -> h));
		script.loadScriptFile(new Engine(), file.toString(), 2);

		script.update(1);
		h.go = true;
		script.update(1);
		script.update(1);
		assertEquals(2, h.hits);
		assertEquals(0, h.deeps);
		h.deep = true;
		script.update(1);
		assertEquals(1, h.deeps);
	}
}
