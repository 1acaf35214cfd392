import java.io.{ByteArrayOutputStream, PrintStream}

import org.junit.jupiter.api.Assertions.{assertEquals, assertTrue}
import org.junit.jupiter.api.Test

class PsoTest {
  private val run_time = "运行时间为：\\d+毫秒"

  // What body prints, line by line.
  private def printed(body: => Unit): Seq[String] = {
    val out = new ByteArrayOutputStream()
    Console.withOut(new PrintStream(out, true, "UTF-8"))(body)
    out.toString("UTF-8").split("\n").toSeq
  }

  // The best fitness values among the printed lines.
  private def best_fits(lines: Seq[String]): Seq[Double] =
    lines.filterNot(_.matches(run_time)).map(_.toDouble)

  @Test def main_prints_both_run_times_and_the_peak(): Unit = {
    val lines = printed(main.main(Array()))
    assertEquals(2, lines.count(_.matches(run_time)), lines.mkString("\n"))
    best_fits(lines).foreach(fit => assertEquals(2.0, fit, 1e-3))
  }
}
