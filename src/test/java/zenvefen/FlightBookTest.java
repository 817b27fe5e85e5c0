package zenvefen;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class FlightBookTest {

    @Test
    public void ImportShowsTwoFlights() throws Exception {
        File dir = TestData.InitDataFolder();
        JFlight f1 = JFlightDataContainer.ImportIGC(TestData.WriteIGC(dir, "a.igc", "Anna", 10).getPath());
        JFlight f2 = JFlightDataContainer.ImportIGC(TestData.WriteIGC(dir, "b.igc", "Bert", 20).getPath());
        assertEquals(1, f1.flightnumber);
        assertEquals(2, f2.flightnumber);
        System.out.println(f1.startTime.Get() + " " + f1.duration.Get() + " " + f1.startHeight.Get() + " " + f1.maxHeight.Get() + " " + f1.landingHeight.Get() + " " + f1.heightgain.Get() + " " + f1.date.Get() + " " + f1.pilot.Get()+ " " + f1.avgspeed.Get());
    }
}
