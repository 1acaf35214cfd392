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
    assertEquals(2, best_fits(lines).size, lines.mkString("\n"))
    best_fits(lines).foreach(fit => assertEquals(2.0, fit, 1e-3))
  }

  @Test def pso_local_finds_a_peak_inside_the_box(): Unit = {
    val lines = printed(pso_local.pso_train((x, y) => 7 - (x + 3) * (x + 3) - (y - 4) * (y - 4)))
    assertTrue(lines.head.matches(run_time), lines.mkString("\n"))
    assertEquals(7.0, best_fits(lines).head, 1e-3)
  }

  // Positions are clamped to ±x_bound, so a peak outside the box gives its best value at the corner.
  @Test def pso_local_clamps_positions_to_the_box(): Unit = {
    val lines = printed(pso_local.pso_train((x, y) => -(x - 10) * (x - 10) - (y + 10) * (y + 10)))
    assertEquals(-50.0, best_fits(lines).head, 1e-9)
  }
}
