/*
 * Holds one photo marker: its photo and flight numbers, an x/y position and, from the second
 * constructor only, a waypoint, which the first constructor leaves null.
 */
package zenvefen;

//**********************************************************************************
// Foto-Punkt
//**********************************************************************************

public class JPhotoPunkt
{
	int x=-1,y=-1; 
	int photonr=-1;
	int flightnr=-1;
	JWayPoint waypoint;
	
	JPhotoPunkt(int photonr_in, int flightnr_in, int x_in, int y_in)
	{
		x=x_in; y=y_in;
		flightnr=flightnr_in; photonr=photonr_in;
	};
	
	JPhotoPunkt(int photonr_in, int flightnr_in, int x_in, int y_in, JWayPoint waypoint_in)
	{
		x=x_in; y=y_in;
		flightnr=flightnr_in; photonr=photonr_in;
		waypoint=waypoint_in;
	}
}
